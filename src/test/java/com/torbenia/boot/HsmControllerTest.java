package com.torbenia.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class HsmControllerTest extends ConsoleTest {
    private static final String HSM = "127.0.0.3";

    @BeforeEach
    void logIn() throws Exception {
        login(HSM);
    }

    /**
     * Fills every field of the network form, with the IPv6 fields and the second DNS field left
     * blank; vlanOld names the VLANs the device already has.
     */
    private String configNetwork(String ip, String vlan, String vlanOld) throws Exception {
        return action("/hsm/configNetwork", "ip", ip, "mask", "255.255.255.0", "gateway", "127.0.0.254",
                "dns1", "127.0.0.53", "dns2", "", "ip6", "", "ip6hlen", "", "gateway6", "",
                "vlan", vlan, "vlanOld", vlanOld);
    }

    @Test
    void networkAndVlanChangesAreSaved() throws Exception {
        assertEquals("success", configNetwork(HSM, "12", ""));
        // After a save, the page reports the new VLAN back in vlanOld, ready for the next change.
        assertContains(page("/hsm/networkConfig.html"), "value=\"127.0.0.254\"", "value=\"127.0.0.53\"",
                "name=\"vlanOld\" value=\"12\"");

        // the device has no VLAN 99 to remove; an address it cannot parse is refused too
        assertEquals("fail", configNetwork(HSM, "13", "99"));
        // 300 is beyond the 0..255 range of an IPv4 part.
        assertEquals("fail", configNetwork("127.0.0.300", "12,13", "12,13"));
        assertContains(page("/welcome.html"), "127.0.0.53");

        // with no DNS server the other settings still show
        assertEquals("success", action("/hsm/configNetwork", "ip", HSM, "mask", "255.255.255.0", "gateway", "127.0.0.254",
                "dns1", "", "dns2", "", "vlan", "12", "vlanOld", "12"));
        assertContains(page("/hsm/networkConfig.html"), "MTU <span>1500</span>");
        assertContains(page("/welcome.html"), "<td>1500</td>");
    }

    @Test
    void logsAreDownloadedFromTheDevice() throws Exception {
        // The restart writes the "HSM restarted" entry that the downloaded log is checked for.
        assertEquals("success", action("/hsm/restartHSM"));
        String hsmLog = action("/hsm/logDownload", "logType", "0");
        // The answer is success, then a comma and an http link, so the link starts right after the
        // eight characters of "success,".
        assertTrue(hsmLog.startsWith("success,http://127.0.0.1:"), hsmLog);
        assertContains(fetch(hsmLog.substring("success,".length())), "HSM restarted");

        // logType 1 gives the monitor log, whose text holds a quoted cpuused key.
        String monitorLog = action("/hsm/logDownload", "logType", "1");
        assertTrue(monitorLog.startsWith("success,http://127.0.0.1:"), monitorLog);
        assertContains(fetch(monitorLog.substring("success,".length())), "\"cpuused\"");
        assertContains(page("/hsm/logManage.html"), "name=\"logType\"");
    }

    @Test
    void timeIsSetByNtpOrByHand() throws Exception {
        assertEquals("success", action("/hsm/configTime", "NTPIP", "127.0.0.123", "NTPCycle", "60"));
        // An empty NTPIP together with currentTime sets the clock by hand; the page then shows
        // both NTP values and the hand-set time to the minute.
        assertEquals("success", action("/hsm/configTime", "NTPIP", "", "currentTime", "2031-05-06 07:08:09"));
        assertContains(page("/hsm/timeConfig.html"), "value=\"127.0.0.123\"", "value=\"60\"", "2031-05-06 07:08");

        // Month 13 with day 40 is refused, and so are a date without a time and a host name with
        // an empty label.
        assertEquals("fail", action("/hsm/configTime", "currentTime", "2031-13-40 07:08:09"));
        assertEquals("fail", action("/hsm/configTime", "currentTime", "2031-05-06"));
        assertEquals("fail", action("/hsm/configTime", "NTPIP", "ntp..server", "NTPCycle", "60"));
    }

    @Test
    void publicKeysShowTheirFingerprints() throws Exception {
        assertEquals("success", action("/hsm/configPublicKey", "publicKey1", "PK-A", "publicKey2", "PK-B"));
        String keys = page("/hsm/publicKeyConfig.html");
        assertContains(keys, "PK-A", "PK-B");
        // Each fingerprint shows as 64 lower-case hex digits, the length of a 256-bit digest.
        assertTrue(keys.matches("(?s).*Fingerprint 1 <span>[0-9a-f]{64}</span>.*"), keys);
        // Both keys are cleared again; the login tests show that a set key turns a plain login's
        // answer from yes, to empty,.
        assertEquals("success", action("/hsm/configPublicKey", "publicKey1", "", "publicKey2", ""));
    }

    @Test
    void imageRestfulAndLogSettingsAreSaved() throws Exception {
        assertEquals("success", action("/hsm/configImage", "uploadImgFlg", "1", "url", "http://127.0.0.1/img", "time", "30"));
        assertContains(page("/hsm/imageConfig.html"), "value=\"http://127.0.0.1/img\"", "value=\"30\"");
        // Turning image upload on without a URL is refused.
        assertEquals("fail", action("/hsm/configImage", "uploadImgFlg", "1", "url", ""));

        assertEquals("startSuccess", action("/hsm/configRestful", "status", "1"));
        assertContains(page("/hsm/restfulConfig.html"), "started");
        assertEquals("stopSuccess", action("/hsm/configRestful", "status", "0"));
        // Status 7 is neither 0 nor 1, so the answer is startFail.
        assertEquals("startFail", action("/hsm/configRestful", "status", "7"));

        assertEquals("success", action("/hsm/configLog", "logType", "0", "logAddr", "127.0.0.1:514",
                "uploadImgFlg", "1", "slsStr", "ak;ep;store;proj;sk;60"));
        assertContains(page("/hsm/logConfig.html"), "value=\"ak;ep;store;proj;sk;60\"", "value=\"127.0.0.1:514\"");
        // typeIndex=4 opens the system page at its Log entry.
        assertContains(page("/hsm/systemManage.html?typeIndex=4"), "Log</a> <b>");
    }

    @Test
    void theLicenceCheckStaysInForce() throws Exception {
        MockMultipartFile licence = new MockMultipartFile("authFile", "licence.lic", null, "LICENCE".getBytes());
        // A file that is not a genuine licence answers fail.
        assertEquals("fail", answer(multipart("/hsm/authFileImport").file(licence)));
        assertContains(page("/hsm/systemMaintenance.html"), "/hsm/importAuthFile.html", "/hsm/restartHSM");
        assertContains(page("/hsm/importAuthFile.html"), "name=\"authFile\"");
    }

    @Test
    void theMonitorShowsTheDevice() throws Exception {
        assertContains(page("/hsm/runStatusMonitor.html"), "<td>ok</td>", "<td>" + HSM + "</td>", "%</td>");
        // CPU and memory use come back as a number with one decimal, such as 12.5.
        assertTrue(action("/hsm/getCPU").matches("\\d+\\.\\d"));
        assertTrue(action("/hsm/getMemory").matches("\\d+\\.\\d"));
        // this device has no VSM: the VSM monitor page opens all the same
        assertPoolKept(get("/vsm/toVsmMonitorInfoResult.html"));
    }
}
