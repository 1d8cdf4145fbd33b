/*
 * Stand-in for the HSM vendor SDK, which is not to be had: only the calls the console makes.
 * com.torbenia.impl.HsmOpsApiImpl answers them from an in-memory stand-in device.
 */
package com.torbenia.api;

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

import java.io.Closeable;

public interface HsmOpsApi extends Closeable {

    void connect();

    // HSM
    OpsApiResult<HsmInfoResult> getHsmInfo(String requestId);

    OpsApiResult<HsmInfoAllResult> getHsmInfoAll(String requestId);

    OpsApiResult<HsmStatusResult> getHsmStatus(String requestId);

    OpsApiResult<HsmPkFingerprintResult> getHsmPkFingerprint(String requestId, String algorithm);

    OpsApiResult<Void> configHsmPk(String requestId, String[] publicKeys);

    OpsApiResult<Void> configHsmNetwork(String requestId, String ip, String mask, String gateway, String[] dns,
                                        String ip6, String ip6hlen, String gateway6);

    OpsApiResult<HsmVlanResult> manageHsmVlan(String requestId, String action, int vlan);

    OpsApiResult<Void> configHsmNtp(String requestId, String ntpAddr, Integer syncPeriod);

    OpsApiResult<Void> configHsmDate(String requestId, String date, String time);

    OpsApiResult<Void> configNginxServer(String requestId, int status);

    OpsApiResult<Void> configReporter(String requestId, int logServerType, String logServerAddr, SLSResult sls,
                                      Integer uploadImgFlg);

    OpsApiResult<Void> configImageUploadUrl(String requestId, String url, Integer uploadPeriod);

    OpsApiResult<Void> manageRestful(String requestId, Integer status);

    OpsApiResult<Void> importLicenseFile(String requestId, String license);

    OpsApiResult<Void> restartHsm(String requestId);

    OpsApiResult<Void> getMonitor(String requestId, Integer type, String vsmid);

    OpsApiResult<MonitorLogFileResult> getMonitorLogFile(String requestId);

    // VSM
    OpsApiResult<VsmListResult> getVsmList(String requestId);

    OpsApiResult<VsmInfoResult> getVsmInfo(String requestId, String vsmid);

    OpsApiResult<VsmInfoAllResult> getVsmInfoAll(String requestId, String vsmid);

    OpsApiResult<VsmStatusResult> getVsmStatus(String requestId, String vsmid);

    OpsApiResult<Void> configVsmNetwork(String requestId, String vsmid, String ip, String mask, String gateway,
                                        String ip6, String ip6hlen, String gateway6, int ipFlg);

    OpsApiResult<Void> configVsmToken(String requestId, String vsmid, String token);

    // Long work: answers at once and starts a task under requestId
    OpsApiResult<Void> createVsm(String requestId, String type, int resources);

    OpsApiResult<Void> resetVsm(String requestId, String vsmid);

    OpsApiResult<Void> restartVsm(String requestId, String vsmid);

    OpsApiResult<Void> startVsm(String requestId, String vsmid);

    OpsApiResult<Void> stopVsm(String requestId, String vsmid);

    OpsApiResult<Void> deleteVsm(String requestId, String vsmid, String extension);

    OpsApiResult<Void> getHsmLogInfo(String requestId);

    OpsApiResult<Void> getVsmLogInfo(String requestId, String vsmid);

    OpsApiResult<Void> exportVsmImage(String requestId, String vsmid, Integer format);

    OpsApiResult<Void> importVsmImage(String requestId, String vsmid, String sign, int format);

    OpsApiResult<Void> upgradeHsm(String requestId, String version, String digest);

    OpsApiResult<Void> upgradeVsm(String requestId, String vsmid, String version, String digest);

    // Files and tasks
    OpsApiResult<FileUploadAddrAndVerificationCode> getUploadUrlAndIdentify(String requestId);

    OpsApiResult<TimeConsumingTaskStatus> getTaskStatus(String requestId, String taskId);
}
