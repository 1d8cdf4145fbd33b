package com.torbenia.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VsmControllerTest extends ConsoleTest {
    /**
     * Package-visible so that ImageAndVersionTest can log in to the same device.
     */
    static final String HSM = "127.0.0.4";

    @BeforeEach
    void logIn() throws Exception {
        login(HSM);
    }

    @Test
    void vsmsAreAddedWithinTheRemainingResources() throws Exception {
        // replaceAll over the whole page leaves only the captured number, so the page becomes,
        // say, "7"; with no match the page stays whole and parseInt below throws.
        String remain = page("/vsm/addView.html").replaceAll("(?s).*Resources remaining: <span>(\\d+)</span>.*", "$1");
        List<String> before = vsmIds();
        assertEquals("success", action("/vsm/addVsm.html", "resouces", "1", "vsmType", "GVSM", "number", "2"));
        List<String> added = vsmIds();
        added.removeAll(before);
        assertEquals(2, added.size());
        // Two VSMs of one resource each leave the remaining count two lower, so 7 becomes 5.
        assertContains(page("/vsm/addView.html"), "Resources remaining: <span>" + (Integer.parseInt(remain) - 2) + "</span>");
        assertContains(page("/vsm/detailsView.html?vsmId=" + added.get(0)), "<td>GVSM</td>");
        // The import view shows the new VSM's id together with the image import action.
        assertContains(page("/vsm/getVsmList.html?vsm=import"), "value=\"" + added.get(1) + "\"", "/image/importVsmImage");

        // 99 resources exceed what is left, and XVSM is not a known type, so both fail.
        assertEquals("fail", action("/vsm/addVsm.html", "resouces", "99", "vsmType", "GVSM", "number", "1"));
        assertEquals("fail", action("/vsm/addVsm.html", "resouces", "1", "vsmType", "XVSM", "number", "1"));
    }

    @Test
    void aStoppedVsmRefusesChangesAndARunningTaskRefusesAll() throws Exception {
        String vsm = createVsm("SVSM");
        // Posting isOnline true stops the VSM: once its task ends, the status page shows false and
        // a Start button.
        assertEquals("success", action("/vsm/updateVsmStatus.html", "vsmId", vsm, "isOnline", "true"));
        // Right after the stop, its task is still running, so even a reset answers operation.
        assertEquals("operation", action("/vsm/resetVsm.html", "vsmId", vsm));
        awaitTask();
        assertContains(page("/vsm/toConfigStatus.html?vsmId=" + vsm), "value=\"false\"", "Start</button>");
        // Once stopped, the VSM refuses reset and MTU changes with status.
        assertEquals("status", action("/vsm/resetVsm.html", "vsmId", vsm));
        assertEquals("status", action("/vsm/editVsmMtu.html", "vsmId", vsm, "mtu", "1400"));

        // isOnline false starts it again, after which restart, reset and delete all succeed, each
        // with its own wait.
        assertEquals("success", action("/vsm/updateVsmStatus.html", "vsmId", vsm, "isOnline", "false"));
        awaitTask();
        assertEquals("success", action("/vsm/restartVsm.html", "vsmId", vsm));
        awaitTask();
        assertEquals("success", action("/vsm/resetVsm.html", "vsmId", vsm));
        awaitTask();
        assertEquals("success", action("/vsm/deleteVsm.html", "vsmId", vsm));
        awaitTask();
        assertFalse(vsmIds().contains(vsm));
        // Deleting an id that is already gone fails.
        assertEquals("fail", action("/vsm/deleteVsm.html", "vsmId", vsm));
    }

    private String editNetwork(String vsm, String ip) throws Exception {
        return action("/vsm/editVsmNetWork.html", "vsmId", vsm, "ip", ip, "mask", "255.255.255.0",
                "gateway", "127.0.10.1", "ipFlg", "0", "ip6", "", "ip6Len", "", "gateway6", "", "type", "SVSM");
    }

    @Test
    void networkMacMtuVlanAndTokenAreEdited() throws Exception {
        String vsm = createVsm("SVSM");
        String stopped = createVsm("EVSM");
        assertEquals("success", editNetwork(vsm, "127.0.10.2"));
        assertContains(page("/vsm/editView.html?vsmId=" + vsm), "value=\"127.0.10.2\"");
        // An address with only three parts is refused with network.
        assertEquals("network", editNetwork(vsm, "127.0.10"));
        assertEquals("success", action("/vsm/editVsmMac.html", "vsmId", vsm, "mac", "52:54:00:00:00:01"));
        assertEquals("success", action("/vsm/editVsmMtu.html", "vsmId", vsm, "mtu", "1400"));
        assertEquals("success", action("/vsm/editVsmVlan.html", "vsmId", vsm, "vlanTag", "1", "vlan", "5"));

        assertEquals("success", action("/vsm/updateVsmStatus.html", "vsmId", stopped, "isOnline", "true"));
        awaitTask();
        String both = vsm + "," + stopped;
        assertContains(page("/vsm/networkBatchView.html?vsmIds=" + both), "value=\"" + both + "\"", "value=\"SVSM,EVSM\"");
        // Batch fields hold one comma-separated entry per VSM, in vsmIds order; the stopped VSM is
        // named in the answer while the running one is still changed.
        assertEquals(stopped + "已关机", action("/vsm/networkBatch.html", "vsmIds", both,
                "ips", "127.0.10.3,127.0.10.4", "masks", "255.255.255.0,255.255.255.0", "gateways", "127.0.10.1,127.0.10.1",
                "ipFlgs", "0,0", "ip6s", ",", "ip6hlens", ",", "gateway6s", ",", "vlans", "", "valnTags", "", "types", "GVSM,EVSM"));
        assertContains(page("/vsm/detailsView.html?vsmId=" + vsm), "127.0.10.3");
        // the last VSM's empty fields leave their lists an entry short
        assertEquals(stopped + "已关机", action("/vsm/networkBatch.html", "vsmIds", both,
                "ips", "127.0.10.3,", "masks", "255.255.255.0,", "gateways", "127.0.10.1,",
                "ipFlgs", "0,0", "ip6s", ",", "ip6hlens", ",", "gateway6s", ",", "vlans", "", "valnTags", "", "types", "GVSM,EVSM"));

        assertContains(page("/vsm/tokenView.html?vsmIds=" + both), "value=\"" + both + "\"");
        // Each VSM with a problem gets its own message, joined with <br/>; an unknown id is
        // reported as having no readable status.
        assertEquals(stopped + "已关机<br/>vsm99无法获取状态",
                action("/vsm/tokenEdit.html", "vsmIds", both + ",vsm99", "token", "T0K"));
        assertContains(page("/vsm/getVsmMonitorInfo?vsmid=" + vsm), "<td>T0K</td>");
    }

    @Test
    void aVsmsLogAndMonitorAreShown() throws Exception {
        String vsm = createVsm("SVSM");
        String url = action("/vsm/getLogVsm.html", "vsmId", vsm);
        assertTrue(url.startsWith("http://127.0.0.1:"), url);
        assertContains(fetch(url), vsm + " created");
        assertContains(page("/vsm/getVsmLog.html"), "/vsm/getLogVsm.html");

        assertContains(page("/vsm/toVsmMonitorInfoResult.html"), "name=\"vsmid\" value=\"VSM");
        assertContains(page("/vsm/getVsmMonitorInfo?vsmid=" + vsm), "<td>SVSM</td>", "<td>ok</td>", "%</td>");
        assertTrue(action("/vsm/getCPU", "vsmid", vsm).matches("\\d+\\.\\d"));
        assertTrue(action("/vsm/getMemory", "vsmid", vsm).matches("\\d+\\.\\d"));
        // An unknown VSM answers 0 rather than a one-decimal figure.
        assertEquals("0", action("/vsm/getCPU", "vsmid", "vsm99"));
    }
}
