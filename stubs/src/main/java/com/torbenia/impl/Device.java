/*
 * Stand-in for the HSM device itself: its state, kept in memory for the life of the JVM, one per
 * address and shared by every HsmOpsApiImpl made for that address.
 */
package com.torbenia.impl;

import com.torbenia.api.result.hsm.HsmInfoAllResult;
import com.torbenia.api.result.vsm.VsmInfoAllResult;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

class Device {
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    static final int TASK_MILLIS = 2000;

    final HsmInfoAllResult info = new HsmInfoAllResult();
    final String[] pubkeys = {"", ""};
    final Set<Integer> vlans = new ConcurrentSkipListSet<>();
    final Map<String, VsmInfoAllResult> vsms =
            new ConcurrentSkipListMap<>(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
    final Map<String, Task> tasks = new ConcurrentHashMap<>();
    final List<String> log = new CopyOnWriteArrayList<>();
    volatile int nginxStatus = 0;
    volatile int ntpSyncPeriod = 0;
    volatile long clockOffset = 0;
    volatile long startMillis = System.currentTimeMillis();
    volatile String uploadRequestId;
    int vsmCount = 0;

    static class Task {
        final long start = System.currentTimeMillis();
        final String vsmid;
        String error;
        String url;
        String sign;

        Task(String vsmid) {
            this.vsmid = vsmid;
        }
    }

    static Device of(String address) {
        return DEVICES.computeIfAbsent(address, Device::new);
    }

    private Device(String address) {
        String id = UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString();
        info.setHsmid(id);
        info.setDev_type("HSM-STANDIN");
        info.setOs_version("1.0.0");
        info.setHsmcs_version("1.0.0");
        info.setCardser_verversion("1.0.0");
        info.setDev_sn("SN" + id.substring(0, 8).toUpperCase());
        info.setTotalResNum(8);
        info.setPkp_key("");
        info.setIp(address);
        info.setMask("255.255.255.0");
        info.setGateway(address.replaceAll("\\.\\d+$", ".1"));
        info.setIp6("");
        info.setIp6hlen("");
        info.setGateway6("");
        info.setDns(new String[]{"114.114.114.114"});
        info.setMac("52:54:00:" + id.substring(0, 2) + ":" + id.substring(2, 4) + ":" + id.substring(4, 6));
        info.setMtu(1500);
        info.setNtpAddr("");
        info.setLogServerAddr("");
        info.setImageUploaderUrl("");
        info.setSlsAccessKey("");
        info.setSlsEndpoint("");
        info.setSlsLogstore("");
        info.setSlsProject("");
        info.setSlsSecretKey("");
    }

    /** Resources not yet given to a VSM. */
    int remainRes() {
        return info.getTotalResNum() - vsms.values().stream().mapToInt(VsmInfoAllResult::getResources).sum();
    }

    /** The device's VLANs, comma-separated. */
    String vlanTag() {
        return vlans.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + clockOffset));
    }

    void log(String line) {
        log.add(now("yyyy-MM-dd HH:mm:ss") + " " + line);
    }
}
