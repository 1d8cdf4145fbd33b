/*
 * Stand-in for the HSM vendor SDK's implementation, which is not to be had. It answers every call
 * from a stand-in device kept in memory (Device), one per address; only the addresses named in the
 * system property hsm.standin.hosts (comma-separated, by default 127.0.0.1) answer, and connecting
 * to any other throws as a refused connection would, with nothing sent anywhere. Long work answers
 * 200 at once and starts a task that reads "handling" for about two seconds.
 */
package com.torbenia.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.common.FileUploadAddrAndVerificationCode;
import com.torbenia.api.result.common.MonitorLogFileResult;
import com.torbenia.api.result.common.TimeConsumingTaskStatus;
import com.torbenia.api.result.hsm.HsmInfoAllResult;
import com.torbenia.api.result.hsm.HsmInfoResult;
import com.torbenia.api.result.hsm.HsmPkFingerprintResult;
import com.torbenia.api.result.hsm.HsmStatusResult;
import com.torbenia.api.result.hsm.HsmVlanResult;
import com.torbenia.api.result.hsm.SLSResult;
import com.torbenia.api.result.vsm.VsmInfoAllResult;
import com.torbenia.api.result.vsm.VsmInfoResult;
import com.torbenia.api.result.vsm.VsmListResult;
import com.torbenia.api.result.vsm.VsmStatusResult;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public class HsmOpsApiImpl implements HsmOpsApi {
    private static final String[] VSM_TYPES = {"SVSM", "GVSM", "EVSM"};

    private final String hsmIp;
    private final boolean isAuthentication;
    private final String privateKey;
    private final String publicKey;
    private Device device;

    public HsmOpsApiImpl(String hsmIp, boolean isAuthentication, String privateKey, String publicKey) {
        this.hsmIp = hsmIp;
        this.isAuthentication = isAuthentication;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    @Override
    public void connect() {
        String host = hsmIp.trim();
        if (!Arrays.asList(System.getProperty("hsm.standin.hosts", "127.0.0.1").split("\\s*,\\s*")).contains(host)) {
            throw new UncheckedIOException(new ConnectException("Connection refused: " + host));
        }
        Device d = Device.of(host);
        if (isAuthentication && (privateKey.isEmpty() || publicKey.isEmpty() || !Arrays.asList(d.pubkeys).contains(publicKey))) {
            throw new IllegalStateException("authentication refused: the public key is not configured on the device");
        }
        device = d;
    }

    @Override
    public void close() throws IOException {
        device = null;
    }

    // ------------------------------------------------------------------ HSM

    @Override
    public OpsApiResult<HsmInfoResult> getHsmInfo(String requestId) {
        HsmInfoResult result = new HsmInfoResult();
        result.setNginxStatus(device.nginxStatus);
        result.setNtpAddr(device.info.getNtpAddr());
        result.setNtpSyncPeriod(device.ntpSyncPeriod);
        result.setRemainRes(device.remainRes());
        JSONObject extensions = new JSONObject();
        extensions.put("currentTime", device.now("yyyy-MM-dd'T'HH:mm:ss"));
        result.setExtensions(extensions.toJSONString());
        return ok(result);
    }

    @Override
    public OpsApiResult<HsmInfoAllResult> getHsmInfoAll(String requestId) {
        HsmInfoAllResult info = device.info;
        info.setStatus("ok");
        info.setUpTime((System.currentTimeMillis() - device.startMillis) / 1000);
        info.setRemain_res(device.remainRes());
        info.setVlan_tag(device.vlanTag());
        return ok(JSON.parseObject(JSON.toJSONString(info), HsmInfoAllResult.class));
    }

    @Override
    public OpsApiResult<HsmStatusResult> getHsmStatus(String requestId) {
        HsmStatusResult result = new HsmStatusResult();
        result.setStatus("ok");
        return ok(result);
    }

    @Override
    public OpsApiResult<HsmPkFingerprintResult> getHsmPkFingerprint(String requestId, String algorithm) {
        if (!"SM3".equalsIgnoreCase(algorithm)) {
            return refuse(400, "unsupported fingerprint algorithm: " + algorithm);
        }
        HsmPkFingerprintResult result = new HsmPkFingerprintResult();
        result.setPubkey1(device.pubkeys[0]);
        result.setPubkey2(device.pubkeys[1]);
        result.setFingerprint1(fingerprint(device.pubkeys[0]));
        result.setFingerprint2(fingerprint(device.pubkeys[1]));
        return ok(result);
    }

    @Override
    public OpsApiResult<Void> configHsmPk(String requestId, String[] publicKeys) {
        for (int i = 0; i < device.pubkeys.length; i++) {
            device.pubkeys[i] = publicKeys.length > i && publicKeys[i] != null ? publicKeys[i] : "";
        }
        return done("public keys configured");
    }

    @Override
    public OpsApiResult<Void> configHsmNetwork(String requestId, String ip, String mask, String gateway, String[] dns,
                                               String ip6, String ip6hlen, String gateway6) {
        String[] servers = Arrays.stream(dns).filter(s -> s != null && !s.isEmpty()).toArray(String[]::new);
        if (!networkParses(true, false, ip, mask, gateway, ip6, ip6hlen, gateway6)
                || !Arrays.stream(servers).allMatch(s -> isIpv4(s) || isIpv6(s))) {
            return refuse(400, "cannot parse the network address");
        }
        HsmInfoAllResult info = device.info;
        info.setIp(ip);
        info.setMask(mask);
        info.setGateway(gateway);
        info.setIp6(ip6);
        info.setIp6hlen(ip6hlen);
        info.setGateway6(gateway6);
        info.setDns(servers);
        return done("network configured: " + ip);
    }

    @Override
    public OpsApiResult<HsmVlanResult> manageHsmVlan(String requestId, String action, int vlan) {
        if (vlan < 1 || vlan > 4094) {
            return refuse(400, "VLAN out of range: " + vlan);
        }
        if ("add".equals(action)) {
            device.vlans.add(vlan);
        } else if (!"rem".equals(action)) {
            return refuse(400, "unknown VLAN action: " + action);
        } else if (!device.vlans.remove(vlan)) {
            return refuse(404, "no such VLAN: " + vlan);
        }
        device.log("VLAN " + action + " " + vlan);
        HsmVlanResult result = new HsmVlanResult();
        result.setVlan_tag(device.vlanTag());
        return ok(result);
    }

    @Override
    public OpsApiResult<Void> configHsmNtp(String requestId, String ntpAddr, Integer syncPeriod) {
        if (!isIpv4(ntpAddr) && !isIpv6(ntpAddr) || syncPeriod == null || syncPeriod <= 0) {
            return refuse(400, "cannot parse the NTP address or period");
        }
        device.info.setNtpAddr(ntpAddr);
        device.ntpSyncPeriod = syncPeriod;
        return done("NTP configured: " + ntpAddr);
    }

    @Override
    public OpsApiResult<Void> configHsmDate(String requestId, String date, String time) {
        String text = date + " " + time;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        java.util.Date parsed = format.parse(text, position);
        if (parsed == null || position.getIndex() != text.length()) {
            return refuse(400, "cannot parse the date: " + text);
        }
        device.clockOffset = parsed.getTime() - System.currentTimeMillis();
        return done("date set: " + text);
    }

    @Override
    public OpsApiResult<Void> configNginxServer(String requestId, int status) {
        if (status != 0 && status != 1) {
            return refuse(400, "nginx status must be 0 or 1");
        }
        device.nginxStatus = status;
        return done("nginx " + (status == 1 ? "started" : "stopped"));
    }

    @Override
    public OpsApiResult<Void> configReporter(String requestId, int logServerType, String logServerAddr, SLSResult sls,
                                             Integer uploadImgFlg) {
        if (uploadImgFlg == null) {
            return refuse(400, "no image upload flag");
        }
        HsmInfoAllResult info = device.info;
        info.setLogServerType(logServerType);
        info.setLogServerAddr(logServerAddr);
        info.setUploadImgFlg(uploadImgFlg);
        info.setSlsAccessKey(sls.getSlsaccesskey());
        info.setSlsEndpoint(sls.getSlsendpoint());
        info.setSlsLogstore(sls.getSlslogstore());
        info.setSlsProject(sls.getSlsproject());
        info.setSlsSecretKey(sls.getSlssecretkey());
        info.setSlsSyncPeriod(sls.getSlssyncperiod());
        return done("reporter configured: type " + logServerType);
    }

    @Override
    public OpsApiResult<Void> configImageUploadUrl(String requestId, String url, Integer uploadPeriod) {
        if (url == null || url.isEmpty() || uploadPeriod == null || uploadPeriod <= 0) {
            return refuse(400, "no image upload address or period");
        }
        device.info.setImageUploaderUrl(url);
        device.info.setUploadperiod(uploadPeriod);
        return done("image upload configured: " + url);
    }

    @Override
    public OpsApiResult<Void> manageRestful(String requestId, Integer status) {
        if (status == null || status != 0 && status != 1) {
            return refuse(400, "RESTful status must be 0 or 1");
        }
        device.info.setRestful_status(status);
        return done("RESTful " + (status == 1 ? "started" : "stopped"));
    }

    @Override
    public OpsApiResult<Void> importLicenseFile(String requestId, String license) {
        return refuse(403, "licence refused");
    }

    @Override
    public OpsApiResult<Void> restartHsm(String requestId) {
        device.startMillis = System.currentTimeMillis();
        return done("HSM restarted");
    }

    @Override
    public OpsApiResult<Void> getMonitor(String requestId, Integer type, String vsmid) {
        JSONObject figures = new JSONObject(true);
        String key;
        if (type != null && type == 2) {
            key = "hsm";
            figures.put("uuid", device.info.getHsmid());
            figures.put("version", device.info.getHsmcs_version());
            figures.put("status", "ok");
            figures.put("ip", device.info.getIp());
            figures.put("time", device.now("yyyy-MM-dd'T'HH:mm:ss"));
        } else if (type != null && type == 1 && vsm(vsmid) != null) {
            key = "vsm";
            VsmInfoAllResult vsm = vsm(vsmid);
            figures.put("uuid", device.info.getHsmid() + "-" + vsm.getVsmid());
            figures.put("version", vsm.getVersion());
            figures.put("status", vsm.getStatus());
            figures.put("ip", vsm.getIp());
            figures.put("token", vsm.getToken());
        } else {
            return refuse(404, "nothing to monitor for type " + type + " " + vsmid);
        }
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        figures.put("cpuused", String.format(Locale.ROOT, "%.1f%%", Math.max(0, os.getSystemCpuLoad()) * 100));
        figures.put("memused", String.format(Locale.ROOT, "%.1f%%",
                100.0 * (os.getTotalPhysicalMemorySize() - os.getFreePhysicalMemorySize()) / os.getTotalPhysicalMemorySize()));
        JSONObject message = new JSONObject();
        message.put(key, figures.toJSONString());
        return new OpsApiResult<>(200, null, message.toJSONString(), "");
    }

    @Override
    public OpsApiResult<MonitorLogFileResult> getMonitorLogFile(String requestId) {
        try {
            String hsm = getMonitor(requestId, 2, null).getMessage();
            MonitorLogFileResult result = new MonitorLogFileResult();
            result.setMonlog_url(FileService.publish("monitor-" + requestId + ".log",
                    (JSON.parseObject(hsm).getString("hsm") + "\n").getBytes(StandardCharsets.UTF_8)));
            return ok(result);
        } catch (IOException e) {
            return refuse(500, "file service unavailable: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ VSM

    @Override
    public OpsApiResult<VsmListResult> getVsmList(String requestId) {
        VsmListResult result = new VsmListResult();
        result.setVsmidList(device.vsms.keySet().toArray(new String[0]));
        return ok(result);
    }

    @Override
    public OpsApiResult<VsmInfoResult> getVsmInfo(String requestId, String vsmid) {
        VsmInfoAllResult vsm = vsm(vsmid);
        return vsm == null ? noVsm(vsmid) : ok(JSON.parseObject(JSON.toJSONString(vsm), VsmInfoResult.class));
    }

    @Override
    public OpsApiResult<VsmInfoAllResult> getVsmInfoAll(String requestId, String vsmid) {
        VsmInfoAllResult vsm = vsm(vsmid);
        return vsm == null ? noVsm(vsmid) : ok(JSON.parseObject(JSON.toJSONString(vsm), VsmInfoAllResult.class));
    }

    @Override
    public OpsApiResult<VsmStatusResult> getVsmStatus(String requestId, String vsmid) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        VsmStatusResult result = new VsmStatusResult();
        result.setStatus(vsm.getStatus());
        return ok(result);
    }

    @Override
    public OpsApiResult<Void> configVsmNetwork(String requestId, String vsmid, String ip, String mask, String gateway,
                                               String ip6, String ip6hlen, String gateway6, int ipFlg) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        // ipFlg: 0 IPv4, 1 IPv6, 2 both
        if (ipFlg < 0 || ipFlg > 2 || !networkParses(ipFlg != 1, ipFlg != 0, ip, mask, gateway, ip6, ip6hlen, gateway6)) {
            return refuse(400, "cannot parse the network address");
        }
        vsm.setIp(ip);
        vsm.setMask(mask);
        vsm.setGateway(gateway);
        vsm.setIp6(ip6);
        vsm.setIp6hlen(ip6hlen);
        vsm.setGateway6(gateway6);
        vsm.setIpFlg(ipFlg);
        return done(vsm.getVsmid() + " network configured: " + ip + " " + ip6);
    }

    @Override
    public OpsApiResult<Void> configVsmToken(String requestId, String vsmid, String token) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        vsm.setToken(token);
        return done(vsm.getVsmid() + " token configured");
    }

    @Override
    public OpsApiResult<Void> createVsm(String requestId, String type, int resources) {
        if (!Arrays.asList(VSM_TYPES).contains(type)) {
            return refuse(400, "unknown VSM type: " + type);
        }
        VsmInfoAllResult vsm = new VsmInfoAllResult();
        synchronized (device) {
            if (resources < 1 || resources > device.remainRes()) {
                return refuse(400, "not enough resources: " + resources + " asked, " + device.remainRes() + " remain");
            }
            vsm.setVsmid("vsm" + ++device.vsmCount);
            vsm.setType(type);
            vsm.setResources(resources);
            vsm.setVersion("1.0.0");
            vsm.setStatus("ok");
            resetConfig(vsm);
            device.vsms.put(vsm.getVsmid(), vsm);
        }
        task(requestId, vsm.getVsmid());
        return done(vsm.getVsmid() + " created: " + type + ", " + resources + " resources");
    }

    @Override
    public OpsApiResult<Void> resetVsm(String requestId, String vsmid) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        resetConfig(vsm);
        task(requestId, vsm.getVsmid());
        return done(vsm.getVsmid() + " reset");
    }

    @Override
    public OpsApiResult<Void> restartVsm(String requestId, String vsmid) {
        return changeStatus(requestId, vsmid, "ok", "restarted");
    }

    @Override
    public OpsApiResult<Void> startVsm(String requestId, String vsmid) {
        return changeStatus(requestId, vsmid, "ok", "started");
    }

    @Override
    public OpsApiResult<Void> stopVsm(String requestId, String vsmid) {
        return changeStatus(requestId, vsmid, "stopped", "stopped");
    }

    @Override
    public OpsApiResult<Void> deleteVsm(String requestId, String vsmid, String extension) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        device.vsms.remove(vsm.getVsmid());
        task(requestId, vsm.getVsmid());
        return done(vsm.getVsmid() + " deleted");
    }

    @Override
    public OpsApiResult<Void> getHsmLogInfo(String requestId) {
        return logFile(requestId, "hsm", String.join("\n", device.log));
    }

    @Override
    public OpsApiResult<Void> getVsmLogInfo(String requestId, String vsmid) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        return logFile(requestId, vsm.getVsmid(), device.log.stream()
                .filter(line -> line.contains(" " + vsm.getVsmid() + " ")).collect(Collectors.joining("\n")));
    }

    @Override
    public OpsApiResult<Void> exportVsmImage(String requestId, String vsmid, Integer format) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        byte[] image = JSON.toJSONString(vsm).getBytes(StandardCharsets.UTF_8);
        Device.Task task = task(requestId, vsm.getVsmid());
        try {
            task.url = FileService.publish(vsm.getVsmid() + "-" + requestId + ".img", image);
            task.sign = sm3(image);
        } catch (IOException e) {
            task.error = "file service unavailable: " + e.getMessage();
        }
        return done(vsm.getVsmid() + " image exported");
    }

    @Override
    public OpsApiResult<Void> importVsmImage(String requestId, String vsmid, String sign, int format) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        Device.Task task = task(requestId, vsm.getVsmid());
        FileService.Upload upload = upload("IM", vsm.getVsmid(), task, sign);
        if (upload != null) {
            try {
                VsmInfoAllResult image = JSON.parseObject(new String(upload.data, StandardCharsets.UTF_8), VsmInfoAllResult.class);
                vsm.setToken(image.getToken());
                vsm.setIp(image.getIp());
                vsm.setMask(image.getMask());
                vsm.setGateway(image.getGateway());
                vsm.setIp6(image.getIp6());
                vsm.setIp6hlen(image.getIp6hlen());
                vsm.setGateway6(image.getGateway6());
                vsm.setIpFlg(image.getIpFlg());
            } catch (RuntimeException e) {
                task.error = "the image cannot be read: " + e.getMessage();
            }
        }
        return done(vsm.getVsmid() + " image import " + (task.error == null ? "done" : "failed"));
    }

    @Override
    public OpsApiResult<Void> upgradeHsm(String requestId, String version, String digest) {
        if (version == null || version.isEmpty()) {
            return refuse(400, "no version");
        }
        if (upload("UP", "hsm", task(requestId, "hsm"), digest) != null) {
            device.info.setHsmcs_version(version);
        }
        return done("HSM upgrade to " + version);
    }

    @Override
    public OpsApiResult<Void> upgradeVsm(String requestId, String vsmid, String version, String digest) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        if (version == null || version.isEmpty()) {
            return refuse(400, "no version");
        }
        if (upload("UP", vsm.getVsmid(), task(requestId, vsm.getVsmid()), digest) != null) {
            vsm.setVersion(version);
        }
        return done(vsm.getVsmid() + " upgrade to " + version);
    }

    // ------------------------------------------------------------------ files and tasks

    @Override
    public OpsApiResult<FileUploadAddrAndVerificationCode> getUploadUrlAndIdentify(String requestId) {
        try {
            FileUploadAddrAndVerificationCode result = new FileUploadAddrAndVerificationCode();
            result.setUrl(FileService.address() + "/upload");
            result.setIdentify(FileService.issue(requestId));
            device.uploadRequestId = requestId;
            return ok(result);
        } catch (IOException e) {
            return refuse(500, "file service unavailable: " + e.getMessage());
        }
    }

    @Override
    public OpsApiResult<TimeConsumingTaskStatus> getTaskStatus(String requestId, String taskId) {
        Device.Task task = taskId == null ? null : device.tasks.get(taskId);
        if (task == null) {
            return refuse(404, "no such task: " + taskId);
        }
        TimeConsumingTaskStatus result = new TimeConsumingTaskStatus();
        TimeConsumingTaskStatus.TaskResult taskResult = new TimeConsumingTaskStatus.TaskResult();
        taskResult.setVsmid(task.vsmid);
        if (System.currentTimeMillis() - task.start < Device.TASK_MILLIS) {
            result.setStatus("handling");
            result.setMessage("handling");
        } else if (task.error != null) {
            result.setStatus("fail");
            result.setMessage(task.error);
        } else {
            result.setStatus("success");
            result.setMessage("success");
            taskResult.setUrl(task.url);
            taskResult.setSign(task.sign);
        }
        result.setResult(taskResult);
        return new OpsApiResult<>(200, result, null, "");
    }

    // ------------------------------------------------------------------ helpers

    private VsmInfoAllResult vsm(String vsmid) {
        return vsmid == null ? null : device.vsms.get(vsmid.toLowerCase());
    }

    private OpsApiResult<Void> changeStatus(String requestId, String vsmid, String status, String what) {
        VsmInfoAllResult vsm = vsm(vsmid);
        if (vsm == null) {
            return noVsm(vsmid);
        }
        vsm.setStatus(status);
        task(requestId, vsm.getVsmid());
        return done(vsm.getVsmid() + " " + what);
    }

    private static void resetConfig(VsmInfoAllResult vsm) {
        vsm.setToken("");
        vsm.setIp("");
        vsm.setMask("");
        vsm.setGateway("");
        vsm.setIp6("");
        vsm.setIp6hlen("");
        vsm.setGateway6("");
        vsm.setIpFlg(0);
    }

    private Device.Task task(String requestId, String vsmid) {
        Device.Task task = new Device.Task(vsmid);
        device.tasks.put(requestId, task);
        return task;
    }

    /**
     * The file uploaded under the request id of the last getUploadUrlAndIdentify, when its type and
     * device match and its SM3 digest in hex is the given one; the task is also found under that
     * request id. Otherwise the task fails.
     */
    private FileService.Upload upload(String type, String dev, Device.Task task, String digest) {
        String uploadRequestId = device.uploadRequestId;
        FileService.Upload upload = FileService.upload(uploadRequestId);
        if (uploadRequestId != null) {
            device.tasks.put(uploadRequestId, task);
        }
        if (upload == null || !type.equals(upload.type) || !dev.equalsIgnoreCase(upload.dev)) {
            task.error = "no file uploaded for " + dev;
            return null;
        }
        if (!sm3(upload.data).equalsIgnoreCase(digest)) {
            task.error = "the file's SM3 digest is not " + digest;
            return null;
        }
        return upload;
    }

    private OpsApiResult<Void> logFile(String requestId, String vsmid, String content) {
        Device.Task task = task(requestId, vsmid);
        try {
            task.url = FileService.publish(vsmid + "-" + requestId + ".log", (content + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            task.error = "file service unavailable: " + e.getMessage();
        }
        return ok(null);
    }

    private static boolean networkParses(boolean v4, boolean v6, String ip, String mask, String gateway,
                                         String ip6, String ip6hlen, String gateway6) {
        boolean v4Given = !blank(ip) || !blank(mask) || !blank(gateway);
        boolean v6Given = !blank(ip6) || !blank(ip6hlen) || !blank(gateway6);
        return (!(v4 || v4Given) || isIpv4(ip) && isIpv4(mask) && isIpv4(gateway))
                && (!(v6 || v6Given) || isIpv6(ip6) && isIpv6(gateway6) && ip6hlen != null
                && ip6hlen.matches("\\d{1,3}") && Integer.parseInt(ip6hlen) <= 128);
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isIpv4(String s) {
        if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        return Arrays.stream(s.split("\\.")).allMatch(part -> Integer.parseInt(part) <= 255);
    }

    private static boolean isIpv6(String s) {
        return s != null && s.contains(":") && s.matches("[0-9a-fA-F:.]+");
    }

    private static String fingerprint(String key) {
        return key.isEmpty() ? "" : sm3(key.getBytes(StandardCharsets.UTF_8));
    }

    private static String sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    private OpsApiResult<Void> done(String what) {
        device.log(what);
        return ok(null);
    }

    private static <T> OpsApiResult<T> ok(T result) {
        return new OpsApiResult<>(200, result, "success", "");
    }

    private static <T> OpsApiResult<T> noVsm(String vsmid) {
        return refuse(404, "no such VSM: " + vsmid);
    }

    private static <T> OpsApiResult<T> refuse(int status, String why) {
        return new OpsApiResult<>(status, null, why, why);
    }
}
