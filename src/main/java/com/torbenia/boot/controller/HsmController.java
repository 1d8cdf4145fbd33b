/*
 * Spring MVC handlers under /hsm that show and change settings of the HSM whose address is stored
 * in the session attribute "hsmIp". Each handler that talks to the HSM borrows an HsmOpsApi from
 * the inherited hsmOpsApiPool for that address, connects, makes its calls with new UUID request
 * ids, treats status 200 as success, and in finally closes the client and hands it back to the
 * pool. The .html handlers copy result fields into the model map and render a view under "hsm/".
 * The save handlers return a short status string as the response body. Some flows must run calls
 * in a fixed order: network before VLAN, VLAN removal before VLAN addition, and reading reporter
 * settings before writing them back.
 */
package com.torbenia.boot.controller;

import com.alibaba.fastjson.JSONObject;
import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.common.MonitorLogFileResult;
import com.torbenia.api.result.common.TimeConsumingTaskStatus;
import com.torbenia.api.result.hsm.HsmInfoAllResult;
import com.torbenia.api.result.hsm.HsmInfoResult;
import com.torbenia.api.result.hsm.HsmPkFingerprintResult;
import com.torbenia.api.result.hsm.HsmVlanResult;
import com.torbenia.api.result.hsm.SLSResult;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * The only state the handlers share is the log field and the inherited pool. Clients and request
 * ids are created per request, so a handler keeps nothing between calls.
 */
@Controller
@RequestMapping("/hsm")
public class HsmController extends BaseController {
    /**
     * getClass() is resolved at run time, so a subclass of this controller logs under its own
     * class name rather than HsmController.
     */
    protected Logger log = Logger.getLogger(this.getClass());

    /**
     * HSM网络配置信息
     *
     * @param request
     * @param response
     * @param result
     */
    @RequestMapping("/networkConfig.html")
    @ResponseBody
    public ModelAndView networkConfig(HttpServletRequest request, HttpServletResponse response,
                                      Map<String, Object> result, HttpSession session) {
        // The same id is passed to the API call and printed in its success or failure line, so the
        // console output for one call can be matched to that call.
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取HSM网络配置信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            // The cast yields null when the session has no "hsmIp" attribute, and the pool is
            // still asked with that null key.
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            // connect() must come before any API call. The finally block below undoes it with
            // close() on every exit path, including exceptions.
            hsmOpsApi.connect();
            OpsApiResult<HsmInfoAllResult> getHsmResult = hsmOpsApi.getHsmInfoAll(requestId);
            // Only status 200 counts as success here and in every other handler. Any other code
            // takes the else branch.
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfoAll success】 requestId =" + requestId);
                HsmInfoAllResult hsmInfoResult = getHsmResult.getResult();
                // The JSON text is used only for the console print after the model has been
                // filled.
                String hsmInfo = JSONObject.toJSONString(hsmInfoResult);
                result.put("ip", hsmInfoResult.getIp());
                result.put("mask", hsmInfoResult.getMask());
                result.put("gateway", hsmInfoResult.getGateway());
                // If getDns() returned null, reading its length would throw a
                // NullPointerException. The outer catch would then leave the model with only ip,
                // mask and gateway.
                String[] dnsList = hsmInfoResult.getDns();
                // A single DNS entry is shown in both fields. With two or more entries, only the
                // first two are shown. With none, both fields are left out.
                if (dnsList.length == 1) {
                    result.put("dns1", dnsList[0]);
                    result.put("dns2", dnsList[0]);
                } else if (dnsList.length > 1) {
                    result.put("dns1", dnsList[0]);
                    result.put("dns2", dnsList[1]);
                }
                result.put("vlan", hsmInfoResult.getVlan_tag());
                result.put("mac", hsmInfoResult.getMac());
                result.put("mtu", hsmInfoResult.getMtu());
                result.put("ip6", hsmInfoResult.getIp6());
                result.put("ip6hlen", hsmInfoResult.getIp6hlen());
                result.put("gateway6", hsmInfoResult.getGateway6());
                System.out.println(hsmInfo);
            } else {
                System.err.println("getHsmInfoAll fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
                // The failure branch puts an empty string under every key the success branch sets,
                // so the view finds each key defined. The exception path does not do this.
                result.put("ip", "");
                result.put("mask", "");
                result.put("gateway", "");
                result.put("dns1", "");
                result.put("dns2", "");
                result.put("vlan", "");
                result.put("mac", "");
                result.put("mtu", "");
                result.put("ip6", "");
                result.put("ip6hlen", "");
                result.put("gateway6", "");
            }
        } catch (Exception e) {
            // An exception is printed and swallowed, and the page still renders with whatever keys
            // were put before the failure.
            e.printStackTrace();
        } finally {
            // If the pool lookup threw, hsmOpsApi is still null and close() throws a
            // NullPointerException. The inner catch prints it, and returnHsmOpsApi is skipped.
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/networkConfig");
        // addAllObjects copies every entry of the model map into the view, including the blanks
        // put on failure.
        view.addAllObjects(result);
        return view;
    }

    /**
     * 保存hsm网络配置信息
     *
     * @param request
     * @param response
     * @param result
     * @param ip
     * @param mask
     * @param gateway
     * @param ip6
     * @param ip6hlen
     * @param gateway6
     * @param dns1
     * @param dns2
     * @param vlan
     * @param vlanOld
     * @return
     */
    @ResponseBody
    @RequestMapping("configNetwork")
    public String configNetwork(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "ip", required = false) String ip, @RequestParam(value = "mask", required = false) String mask, @RequestParam(value = "gateway", required = false) String gateway, @RequestParam(value = "ip6", required = false) String ip6, @RequestParam(value = "ip6hlen", required = false) String ip6hlen, @RequestParam(value = "gateway6", required = false) String gateway6, @RequestParam(value = "dns1", required = false) String dns1, @RequestParam(value = "dns2", required = false) String dns2, @RequestParam(value = "vlan", required = false) String vlan, @RequestParam(value = "vlanOld", required = false) String vlanOld) {
        // Starts as "success". Any failing step sets it to "fail", and no later success resets it,
        // so one failure anywhere decides the answer.
        String status = "success";
        String requestId = UUID.randomUUID().toString();
        // With both DNS fields empty or absent, an empty array is sent. With either field filled,
        // both are sent as given. For example, dns1 "a" and dns2 "" gives {"a", ""}.
        String[] dns = {};
        // && binds tighter than ||, so this reads as (dns1 non-empty) or (dns2 non-empty).
        if (dns1 != null && !"".equals(dns1) || dns2 != null && !"".equals(dns2)) {
            dns = new String[]{dns1, dns2};
        }
        System.out.println("保存HSM网络配置信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            System.out.println("requestId:" + requestId + ",ip:" + ip + ",mask:" + mask + ",gateway:" + gateway + ",dns:[" + dns1 + "," + dns2 + "],ip6:" + ip6 + ",ip6hlen:" + ip6hlen + ",gateway6:" + gateway6);
            // The VLAN steps below run even when this call fails. A network failure changes the
            // returned status but does not stop the VLAN change.
            OpsApiResult<Void> configHsmNetworkResult = hsmOpsApi.configHsmNetwork(requestId, ip, mask, gateway, dns, ip6, ip6hlen, gateway6);

            if (configHsmNetworkResult.getStatus() == 200) {
                System.out.println("【configHsmNetwork success】requestId =" + requestId);
            } else {
                System.err.println("configHsmNetwork fail ：" + configHsmNetworkResult.getExtMessage() + "requestId =" + requestId);
                status = "fail";
            }
            // The VLAN steps run only when the two strings differ. vlan "10" with vlanOld "10"
            // skips them. vlan "20" with vlanOld "10" removes 10 and then adds 20. A null vlan
            // throws here, and the request answers "fail".
            if (!vlan.equals(vlanOld)) {
                // The request thread blocks for the whole 3000 ms, so a request that changes the
                // VLAN takes at least that long to answer.
                Thread.sleep(3000);
                // 修改网络设置需要时间，所以此处延迟3秒再修改vlan
                if (!vlanOld.equals("") && vlanOld != "") {
                    // 如果vlanOld有值，则Vlan信息被修改了，需要把原vlan删除
                    String requestId2 = UUID.randomUUID().toString();
                    System.out.println("删除HSM的VLAN信息");
                    // Integer.parseInt throws NumberFormatException for a non-numeric vlanOld. The
                    // catch turns that into "fail" and skips the add step.
                    OpsApiResult<HsmVlanResult> remHsmVlanResult = hsmOpsApi.manageHsmVlan(requestId2, "rem", Integer.parseInt(vlanOld));
                    if (remHsmVlanResult.getStatus() == 200) {
                        System.out.println("【configHsmVlan success】requestId =" + requestId2);
                        System.out.println(JSONObject.toJSONString(remHsmVlanResult));
                    } else {
                        System.err.println("configHsmVlan fail ：" + remHsmVlanResult.getExtMessage() + "requestId =" + requestId2);
                        status = "fail";
                    }
                }
                // An empty vlan with a non-empty vlanOld clears the VLAN. For example, vlanOld
                // "10" with vlan "" removes 10 and adds nothing.
                if (!vlan.equals("") && vlan != "") {
                    // 如果vlan有值，则增加新的vlan
                    String requestId3 = UUID.randomUUID().toString();
                    System.out.println("保存HSM的VLAN信息");
                    // The add uses the same connected client as the network call and the removal,
                    // so all three calls share one connection.
                    OpsApiResult<HsmVlanResult> addHsmVlanResult = hsmOpsApi.manageHsmVlan(requestId3, "add", Integer.parseInt(vlan));
                    if (addHsmVlanResult.getStatus() == 200) {
                        System.out.println("【configHsmVlan success】requestId =" + requestId3);
                        System.out.println(JSONObject.toJSONString(addHsmVlanResult));
                    } else {
                        System.err.println("configHsmVlan fail ：" + addHsmVlanResult.getExtMessage() + "requestId =" + requestId3);
                        status = "fail";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception ends the sequence at the failing call. Calls that already succeeded on
            // the HSM are not undone.
            status = "fail";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/logManage.html")
    @ResponseBody
    public ModelAndView logManage(HttpServletRequest request, HttpServletResponse response,
                                  Map<String, Object> result, HttpSession session) {
        // Renders hsm/logManage with whatever the model map already holds and makes no HSM call.
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/logManage");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 日志下载
     *
     * @param request
     * @param response
     * @param session
     * @param logType
     * @return
     */
    @ResponseBody
    @RequestMapping("logDownload")
    public String logDownload(HttpServletRequest request, HttpServletResponse response, HttpSession session, @RequestParam(value = "logType", required = false) String logType) {
        // The answer has the form "prefix,value": "success," followed by the URL, or just "fail,".
        // A caller can split on the first comma.
        String status = "success,";
        String requestId = UUID.randomUUID().toString();
        System.out.println("日志下载");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // Only the exact string "0" selects the HSM log. Any other value selects the monitor
            // log file. A null logType throws here, and the request answers "fail,".
            if (logType.equals("0")) {
                // This call's requestId is later passed as the second argument of getTaskStatus,
                // which is how the status query refers to this log request.
                OpsApiResult<Void> hsmLogResult = hsmOpsApi.getHsmLogInfo(requestId);
                if (hsmLogResult.getStatus() == 200) {
                    System.out.println("【getHsmLogInfo success】requestId =" + requestId);
                    System.out.println(JSONObject.toJSONString(hsmLogResult));
                    String requestId1 = UUID.randomUUID().toString();
                    // The status is queried once after this fixed three-second wait. There is no
                    // retry loop, so the URL must be available by then.
                    Thread.sleep(3000);
                    OpsApiResult<TimeConsumingTaskStatus> getTaskStatusResult = hsmOpsApi.getTaskStatus(requestId1, requestId);
                    if (getTaskStatusResult.getStatus() == 200) {
                        System.out.println("【getTaskStatus success】requestId =" + requestId1);
                        TimeConsumingTaskStatus timeConsumingTaskStatus = getTaskStatusResult.getResult();
                        String timeConsumingTaskStatusInfo = JSONObject.toJSONString(timeConsumingTaskStatus);
                        System.out.println("timeConsumingTaskStatusInfo===" + timeConsumingTaskStatusInfo);
                        // The status object is turned into JSON and parsed back to read it by JSON
                        // field names. The "result" value comes back as JSON text and is parsed
                        // again to reach "url". For example, {"result":{"url":"U"}} yields U.
                        JSONObject resultJson = JSONObject.parseObject(timeConsumingTaskStatusInfo);
                        String result = resultJson.getString("result");
                        JSONObject urls = JSONObject.parseObject(result);
                        String url = urls.getString("url");
                        System.out.println("url===" + url);
                        // String concatenation turns a null url into "success,null" rather than
                        // failing.
                        status += url;
                    } else {
                        System.err.println("getTaskStatus fail ：" + getTaskStatusResult.getExtMessage() + "requestId1 =" + requestId1);
                        status = "fail,";
                    }
                } else {
                    System.err.println("getHsmLogInfo fail ：" + hsmLogResult.getExtMessage() + "requestId =" + requestId);
                    status = "fail,";
                }
            } else {
                // The monitor log returns its URL directly in the result, so unlike the other
                // branch it needs no wait and no status query.
                OpsApiResult<MonitorLogFileResult> monitorLogResult = hsmOpsApi.getMonitorLogFile(requestId);
                if (monitorLogResult.getStatus() == 200) {
                    System.out.println("【getHardwareMonitorLog success】requestId =" + requestId);
                    MonitorLogFileResult monitorLogFileResult = monitorLogResult.getResult();
                    String monitorLogFileResultInfo = JSONObject.toJSONString(monitorLogFileResult);
                    System.out.println("monitorLogFileResultInfo===" + monitorLogFileResultInfo);
                    JSONObject resultJson = JSONObject.parseObject(monitorLogFileResultInfo);
                    // "monlog_url" is the JSON name fastjson gives the result object's property
                    // when serialising it. Reading it back depends on that name.
                    String url = resultJson.getString("monlog_url");
                    System.out.println(JSONObject.toJSONString(monitorLogResult));
                    status += url;
                } else {
                    System.err.println("getHardwareMonitorLog fail ：" + monitorLogResult.getExtMessage() + "requestId =" + requestId);
                    status = "fail,";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed parse of the nested JSON, replaces the status with
            // "fail,".
            status = "fail,";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/systemManage.html")
    @ResponseBody
    public ModelAndView systemManage(HttpServletRequest request, HttpServletResponse response,
                                     Map<String, Object> result, HttpSession session, @RequestParam(value = "typeIndex", required = false) String typeIndex) {
        // A typeIndex absent from the request is stored as null. The view receives the raw request
        // value with no check.
        result.put("typeIndex", typeIndex);
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/systemManage");
        view.addAllObjects(result);
        return view;
    }

    @RequestMapping("/timeConfig.html")
    @ResponseBody
    public ModelAndView timeConfig(HttpServletRequest request, HttpServletResponse response,
                                   Map<String, Object> result, HttpSession session) {
        // On success the time is split into separate year to second keys. Both failure paths below
        // put the same seven keys as empty strings.
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取HSM时间信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<HsmInfoResult> getHsmResult = hsmOpsApi.getHsmInfo(requestId);
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfo success】 requestId =" + requestId);
                HsmInfoResult hsmInfoResult = getHsmResult.getResult();
                String hsmInfo = JSONObject.toJSONString(hsmInfoResult);
                System.out.println(hsmInfo);
                // The NTP keys are set only on success. They are absent after a failure, unlike
                // the time keys.
                result.put("NTPIP", hsmInfoResult.getNtpAddr());
                result.put("NTPCycle", hsmInfoResult.getNtpSyncPeriod());
                // extensions is JSON text. Its currentTime value must match yyyy-MM-dd'T'HH:mm:ss,
                // or parse throws ParseException, which the catch below turns into empty time
                // fields.
                JSONObject extensions = JSONObject.parseObject(hsmInfoResult.getExtensions());
                String currentTime = extensions.getString("currentTime");
                // DateFormat.parse(String) reads from the start and ignores text after the matched
                // pattern. Parse and format use the same default time zone, so only the layout of
                // the time changes.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = formatter.parse(currentTime);
                // The output pattern ends with a space, so dateTime ends with one. split(" ")
                // drops the trailing empty string, giving exactly [date, time].
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
                String dateTime = sdf.format(date);
                System.out.println(dateTime);
                result.put("dateTime", dateTime);
                // Each key is cut from the formatted text. "YYYY-MM-DD hh:mm:ss " gives year YYYY,
                // month MM, day DD, hour hh, minute mm and second ss, so every part except the
                // year keeps its two-digit zero padding.
                result.put("year", dateTime.split(" ")[0].split("-")[0]);
                result.put("month", dateTime.split(" ")[0].split("-")[1]);
                result.put("day", dateTime.split(" ")[0].split("-")[2]);
                result.put("hour", dateTime.split(" ")[1].split(":")[0]);
                result.put("minute", dateTime.split(" ")[1].split(":")[1]);
                result.put("second", dateTime.split(" ")[1].split(":")[2]);
            } else {
                System.err.println("getHsmInfo fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
                result.put("dateTime", "");
                result.put("year", "");
                result.put("month", "");
                result.put("day", "");
                result.put("hour", "");
                result.put("minute", "");
                result.put("second", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike networkConfig, the exception path also puts blank time keys, so a failed
            // parse still gives the view all seven keys.
            result.put("dateTime", "");
            result.put("year", "");
            result.put("month", "");
            result.put("day", "");
            result.put("hour", "");
            result.put("minute", "");
            result.put("second", "");
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/timeConfig");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 保存hsm时间配置
     *
     * @param request
     * @param response
     * @param result
     * @param currentTime
     * @param NTPCycle
     * @param NTPIP
     * @return
     */
    @ResponseBody
    @RequestMapping("configTime")
    public String configTime(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "currentTime", required = false) String currentTime, @RequestParam(value = "NTPCycle", required = false) Integer NTPCycle, @RequestParam(value = "NTPIP", required = false) String NTPIP) {
        String status = "success";
        String requestId = UUID.randomUUID().toString();
        System.out.println("保存时间配置：" + currentTime);
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // A non-empty NTPIP selects NTP configuration, and currentTime is ignored. Only an
            // empty or absent NTPIP sets the clock directly.
            if (!(NTPIP == null || "".equals(NTPIP))) {
                // ntp同步配置
                OpsApiResult<Void> configHsmNtpResult = hsmOpsApi.configHsmNtp(requestId, NTPIP, NTPCycle);
                if (configHsmNtpResult.getStatus() == 200) {
                    System.out.println("【configHsmNtp success】requestId =" + requestId);
                } else {
                    System.err.println("configHsmNtp fail ：" + configHsmNtpResult.getExtMessage() + "requestId =" + requestId);
                    status = "fail";
                }
            } else {
                // 截取日期和时间字符串
                String newDate = currentTime.split(" ")[0].replaceAll("-", "");
                String newTime = currentTime.split(" ")[1];
                System.out.println("newDate:" + newDate + ",newTime:" + newTime);
                OpsApiResult<Void> configHsmDateResult = hsmOpsApi.configHsmDate(requestId, newDate, newTime);
                if (configHsmDateResult.getStatus() == 200) {
                    System.out.println("【configHsmDate success】requestId =" + requestId);
                } else {
                    System.err.println("configHsmDate fail ：" + configHsmDateResult.getExtMessage() + "requestId =" + requestId);
                    status = "fail";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            status = "fail";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/publicKeyConfig.html")
    @ResponseBody
    public ModelAndView publicKeyConfig(HttpServletRequest request, HttpServletResponse response,
                                        Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取HSM公钥控制配置信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // The fingerprints are asked for with the SM3 hash name. The result always has two key
            // and fingerprint slots.
            OpsApiResult<HsmPkFingerprintResult> getHsmPkResult = hsmOpsApi.getHsmPkFingerprint(requestId, "SM3");
            if (getHsmPkResult.getStatus() == 200) {
                System.out.println("【getHsmPkFingerprint success】requestId =" + requestId);
                HsmPkFingerprintResult hsmPkFingerprintResult = getHsmPkResult.getResult();
                String hsmPK = JSONObject.toJSONString(hsmPkFingerprintResult);
                System.out.println(hsmPK);
                result.put("Fingerprint1", hsmPkFingerprintResult.getFingerprint1());
                result.put("Fingerprint2", hsmPkFingerprintResult.getFingerprint2());
                result.put("publicKey1", hsmPkFingerprintResult.getPubkey1());
                // The model keys publicKey1 and publicKey2 match the parameter names that
                // configPublicKey reads.
                result.put("publicKey2", hsmPkFingerprintResult.getPubkey2());
            } else {
                System.err.println("getHsmPkFingerprint fail :" + getHsmPkResult.getExtMessage() + "requestId =" + requestId);
                result.put("Fingerprint1", "");
                result.put("Fingerprint2", "");
                result.put("publicKey1", "");
                result.put("publicKey2", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/publicKeyConfig");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 保存公钥配置
     *
     * @param request
     * @param response
     * @param result
     * @param session
     * @param publicKey1
     * @param publicKey2
     * @return
     */
    @ResponseBody
    @RequestMapping("configPublicKey")
    public String configPublicKey(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "publicKey1", required = false) String publicKey1, @RequestParam(value = "publicKey2", required = false) String publicKey2) {
        String status = "success";
        String requestId = UUID.randomUUID().toString();
        // The array always has two slots. Either slot may be null when its parameter was not sent,
        // and nulls are passed on unchanged.
        String[] publicKeys = {publicKey1, publicKey2};
        System.out.println("保存公钥配置");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<Void> configPublicKeyResult = hsmOpsApi.configHsmPk(requestId, publicKeys);
            if (configPublicKeyResult.getStatus() == 200) {
                System.out.println("【conifgHsmPk success】requestId =" + requestId);
            } else {
                // Unlike the other save handlers, this branch prints nothing, so only the returned
                // "fail" shows the error.
                status = "fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "fail";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/imageConfig.html")
    @ResponseBody
    public ModelAndView imageConfig(HttpServletRequest request, HttpServletResponse response,
                                    Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取影像自动信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<HsmInfoAllResult> getHsmResult = hsmOpsApi.getHsmInfoAll(requestId);
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfoAll success】 requestId =" + requestId);
                HsmInfoAllResult hsmInfoResult = getHsmResult.getResult();
                String hsmInfo = JSONObject.toJSONString(hsmInfoResult);
                // The upload settings come from the same getHsmInfoAll call that networkConfig and
                // logConfig use.
                result.put("url", hsmInfoResult.getImageUploaderUrl());
                result.put("time", hsmInfoResult.getUploadperiod());
                result.put("uploadImgFlg", hsmInfoResult.getUploadImgFlg());
                System.out.println(hsmInfo);
            } else {
                System.err.println("getHsmInfoAll fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
                // On failure only url and time are blanked. uploadImgFlg stays absent from the
                // model.
                result.put("url", "");
                result.put("time", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/imageConfig");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 保存影像设置信息
     *
     * @param request
     * @param response
     * @param result
     * @param session
     * @param uploadImgFlg
     * @param url
     * @param time
     * @return
     */
    @ResponseBody
    @RequestMapping("configImage")
    public String configImage(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "uploadImgFlg", required = false) Integer uploadImgFlg, @RequestParam(value = "url", required = false) String url, @RequestParam(value = "time", required = false) Integer time) {
        String status = "success";
        System.out.println("保存影像自动上传配置,time=" + time);
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用reporter配置
            String requestId = UUID.randomUUID().toString();
            // These defaults are always overwritten on success. On failure the method returns
            // before they are used.
            int logType = 0;
            String logAddr = "";
            SLSResult sls = new SLSResult();
            // The current log server and SLS settings are read back and resent unchanged, so the
            // configReporter call below changes only uploadImgFlg and does not overwrite the other
            // reporter fields.
            OpsApiResult<HsmInfoAllResult> getHsmResult = hsmOpsApi.getHsmInfoAll(requestId);
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfoAll success】 requestId =" + requestId);
                HsmInfoAllResult hsmInfoAllResult = getHsmResult.getResult();
                logType = hsmInfoAllResult.getLogServerType();
                logAddr = hsmInfoAllResult.getLogServerAddr();
                sls.setSlsaccesskey(hsmInfoAllResult.getSlsAccessKey());
                sls.setSlsendpoint(hsmInfoAllResult.getSlsEndpoint());
                sls.setSlslogstore(hsmInfoAllResult.getSlsLogstore());
                sls.setSlsproject(hsmInfoAllResult.getSlsProject());
                sls.setSlssecretkey(hsmInfoAllResult.getSlsSecretKey());
                sls.setSlssyncperiod(hsmInfoAllResult.getSlsSyncPeriod());
            } else {
                System.err.println("getHsmInfoAll fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
                // A failed read ends the request with "fail", so the reporter settings on the HSM
                // are not overwritten with empty values.
                status = "fail";
                // Returning from inside try still runs the finally block, so the client is closed
                // and returned to the pool.
                return status;
            }
            String requestId1 = UUID.randomUUID().toString();
            // The reporter call runs before the flag is checked, so a null uploadImgFlg is sent to
            // the HSM before the unboxing below throws.
            OpsApiResult<Void> reporterResult = hsmOpsApi.configReporter(requestId1, logType, logAddr, sls, uploadImgFlg);
            if (reporterResult.getStatus() == 200) {
                System.out.println("【configHsmDate success】requestId =" + requestId1);
                System.out.println(JSONObject.toJSONString(reporterResult));
            } else {
                System.err.println("configHsmDate fail ：" + reporterResult.getExtMessage() + "requestId =" + requestId1);
                status = "fail";
            }
            // Unboxing a null uploadImgFlg throws NullPointerException, and the request answers
            // "fail". Only the value 1 sends url and time. Other values leave the upload address
            // on the HSM unchanged.
            if (uploadImgFlg == 1) {
                String requestId2 = UUID.randomUUID().toString();
                // time is passed as received and may be null when the parameter was not sent.
                OpsApiResult<Void> uploadUrlResult = hsmOpsApi.configImageUploadUrl(requestId2, url, time);
                if (uploadUrlResult.getStatus() == 200) {
                    System.out.println("【configHsmImageUploader success】requestId =" + requestId2);
                    System.out.println(JSONObject.toJSONString(uploadUrlResult));
                } else {
                    System.err.println("configHsmImageUploader fail ：" + uploadUrlResult.getExtMessage() + "requestId =" + requestId2);
                    status = "fail";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "fail";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/restfulConfig.html")
    @ResponseBody
    public ModelAndView restfulConfig(HttpServletRequest request, HttpServletResponse response,
                                      Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取Restful服务信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<HsmInfoAllResult> getHsmAllResult = hsmOpsApi.getHsmInfoAll(requestId);
            if (getHsmAllResult.getStatus() == 200) {
                System.out.println("【getVsmInfo success】requestId =" + requestId);
                HsmInfoAllResult hsmInfoResult = getHsmAllResult.getResult();
                String hsmInfo = JSONObject.toJSONString(hsmInfoResult);
                // Assigning to int unboxes the value, so a null restful status throws here. The
                // catch then leaves "status" out of the model.
                int restful_status = hsmInfoResult.getRestful_status();
                result.put("status", restful_status);
                System.out.println(hsmInfo);
                System.out.println(JSONObject.toJSONString(getHsmAllResult));
            } else {
                System.err.println("getVsmInfo fail :" + getHsmAllResult.getExtMessage() + "requestId =" + requestId);
                // The failure value is an empty string, while success stores an int, so the view
                // gets different types under "status".
                result.put("status", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/restfulConfig");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 保存restful服务配置
     *
     * @param request
     * @param response
     * @param result
     * @param session
     * @param status
     * @return
     */
    @ResponseBody
    @RequestMapping("configRestful")
    public String configRestful(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "status", required = false) Integer status) {
        String statusResult = "";
        // Integer.valueOf(0).equals(status) does not throw on null. A null or any non-zero status
        // counts as a start request, so the answer is one of startSuccess, startFail, stopSuccess
        // or stopFail.
        if (Integer.valueOf(0).equals(status)) {
            statusResult = "stopSuccess";
        } else {
            statusResult = "startSuccess";
        }
        String requestId = UUID.randomUUID().toString();
        System.out.println(" 保存Restful服务配置");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // status is forwarded as received, including null. The label chosen above depends only
            // on whether it equals 0.
            OpsApiResult<Void> restfulResult = hsmOpsApi.manageRestful(requestId, status);
            if (restfulResult.getStatus() == 200) {
                System.out.println("【manageRestful success】requestId =" + requestId);
                System.out.println(JSONObject.toJSONString(restfulResult));
            } else {
                System.err.println("manageRestful fail ：" + restfulResult.getExtMessage() + "requestId =" + requestId);
                // A failure keeps the start or stop wording chosen from the request, swapping only
                // Success for Fail.
                if (Integer.valueOf(0).equals(status)) {
                    statusResult = "stopFail";
                } else {
                    statusResult = "startFail";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (Integer.valueOf(0).equals(status)) {
                statusResult = "stopFail";
            } else {
                statusResult = "startFail";
            }
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusResult;
    }

    @RequestMapping("/logConfig.html")
    @ResponseBody
    public ModelAndView logConfig(HttpServletRequest request, HttpServletResponse response,
                                  Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取HSM日志配置信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<HsmInfoAllResult> getHsmResult = hsmOpsApi.getHsmInfoAll(requestId);
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfoAll success】 requestId =" + requestId);
                HsmInfoAllResult hsmInfoAllResult = getHsmResult.getResult();
                String hsmInfo = JSONObject.toJSONString(hsmInfoAllResult);
                // These are the same reporter fields that configImage reads back before calling
                // configReporter, and the six sls values are the ones configLog expects in slsStr.
                result.put("logType", hsmInfoAllResult.getLogServerType());
                result.put("logAddr", hsmInfoAllResult.getLogServerAddr());
                result.put("uploadImgFlg", hsmInfoAllResult.getUploadImgFlg());
                result.put("slsAccessKey", hsmInfoAllResult.getSlsAccessKey());
                result.put("slsEndpoint", hsmInfoAllResult.getSlsEndpoint());
                result.put("slsLogstore", hsmInfoAllResult.getSlsLogstore());
                result.put("slsProject", hsmInfoAllResult.getSlsProject());
                result.put("slsSecretKey", hsmInfoAllResult.getSlsSecretKey());
                result.put("slsSyncPeriod", hsmInfoAllResult.getSlsSyncPeriod());
                System.out.println(hsmInfo);
            } else {
                System.err.println("getHsmInfoAll fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
                // The failure branch blanks every key that the success branch sets. The exception
                // path sets none.
                result.put("logType", "");
                result.put("logAddr", "");
                result.put("uploadImgFlg", "");
                result.put("slsAccessKey", "");
                result.put("slsEndpoint", "");
                result.put("slsLogstore", "");
                result.put("slsProject", "");
                result.put("slsSecretKey", "");
                result.put("slsSyncPeriod", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/logConfig");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 保存日志配置信息
     *
     * @param request
     * @param response
     * @param result
     * @param session
     * @param logType
     * @param logAddr
     * @param uploadImgFlg
     * @param slsStr       SLS信息以分号分割
     * @return
     */
    @ResponseBody
    @RequestMapping("configLog")
    public String configLog(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "logType", required = false) Integer logType, @RequestParam(value = "logAddr", required = false) String logAddr, @RequestParam(value = "uploadImgFlg", required = false) Integer uploadImgFlg, @RequestParam(value = "slsStr", required = false) String slsStr) {
        String status = "success";
        // The sls object stays empty unless logType is 0, and it is sent as it is either way.
        SLSResult sls = new SLSResult();
        String requestId = UUID.randomUUID().toString();
        System.out.println("保存服务日志配置");
        HsmOpsApi hsmOpsApi = null;
        try {
            // For logType 0, slsStr must hold six semicolon-separated fields in this order: access
            // key, endpoint, logstore, project, secret key, sync period. For example "a;b;c;d;e;60"
            // gives a sync period of 60. Fewer fields, a non-numeric period or a missing logType
            // answer "fail". For other types the SLSResult is sent empty.
            if (logType == 0) {
                // The split and indexing run before a client is borrowed, so a short slsStr fails
                // with hsmOpsApi still null. The finally block's close() then throws, and the
                // inner catch absorbs it.
                sls.setSlsaccesskey(slsStr.split(";")[0]);
                sls.setSlsendpoint(slsStr.split(";")[1]);
                sls.setSlslogstore(slsStr.split(";")[2]);
                sls.setSlsproject(slsStr.split(";")[3]);
                sls.setSlssecretkey(slsStr.split(";")[4]);
                // String.split drops trailing empty strings, so "a;b;c;d;e;" yields five parts and
                // fails. Extra parts are ignored: "a;b;c;d;e;60;x" still gives 60. A field
                // containing a semicolon shifts every field after it.
                sls.setSlssyncperiod(Integer.parseInt(slsStr.split(";")[5]));
            }
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            //调用reporter配置
            OpsApiResult<Void> reporterResult = hsmOpsApi.configReporter(requestId, logType, logAddr, sls, uploadImgFlg);
            if (reporterResult.getStatus() == 200) {
                System.out.println("【configHsmDate success】requestId =" + requestId);
                System.out.println(JSONObject.toJSONString(reporterResult));
            } else {
                System.err.println("configHsmDate fail ：" + reporterResult.getExtMessage() + "requestId =" + requestId);
                status = "fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "fail";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/systemMaintenance.html")
    @ResponseBody
    public ModelAndView systemMaintenance(HttpServletRequest request, HttpServletResponse response,
                                          Map<String, Object> result, HttpSession session) {
        // Renders the maintenance page with the model map as it arrives and makes no HSM call.
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/systemMaintenance");
        view.addAllObjects(result);
        return view;
    }

    @RequestMapping("/importAuthFile.html")
    @ResponseBody
    public ModelAndView importAuthFile(HttpServletRequest request, HttpServletResponse response,
                                       Map<String, Object> result, HttpSession session) {
        // Renders the upload form for authFileImport and makes no HSM call.
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/importAuthFile");
        view.addAllObjects(result);
        return view;
    }

    /**
     * 授权文件导入
     *
     * @param request
     * @param response
     * @param result
     * @param session
     * @param authFile
     * @return
     */
    @ResponseBody
    @RequestMapping("authFileImport")
    public String authFileImport(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session, @RequestParam(value = "authFile", required = false) MultipartFile authFile) {
        String status = "success";
        String requestId = UUID.randomUUID().toString();
        System.out.println(" 授权文件导入");
        HsmOpsApi hsmOpsApi = null;
        try {
            // A null authFile throws here, before a client is borrowed, and the request answers
            // "fail".
            InputStream fis = authFile.getInputStream();
            // The buffer is sized from available() and filled by a single read call. Its bytes
            // become the string sent as the license content.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            // new String(byte[]) decodes with the platform default charset.
            String auth_Base641 = new String(buffer);
            System.out.println("auth_Base641===" + auth_Base641);
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<Void> licenseResult = hsmOpsApi.importLicenseFile(requestId, auth_Base641);
            if (licenseResult.getStatus() == 200) {
                System.out.println("【importVsmImage success】requestId =" + requestId);
                System.out.println(JSONObject.toJSONString(licenseResult));
            } else {
                System.err.println("importVsmImage fail ：" + licenseResult.getExtMessage() + "requestId =" + requestId);
                status = "fail";
            }

        } catch (Exception e) {
            status = "fail";
            e.printStackTrace();
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 重启HSM
     *
     * @param request
     * @param response
     * @param result
     * @param session
     * @return
     */
    @ResponseBody
    @RequestMapping("restartHSM")
    public String restartHSM(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {
        String status = "success";
        String requestId = UUID.randomUUID().toString();
        System.out.println(" 重启HSM");
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // Status 200 is the only success check. The request answers as soon as the HSM replies
            // and does not wait for the restart to finish.
            OpsApiResult<Void> restartHsmResult = hsmOpsApi.restartHsm(requestId);
            if (restartHsmResult.getStatus() == 200) {
                System.out.println("【restartHsm success】requestId =" + requestId);
                System.out.println(JSONObject.toJSONString(restartHsmResult));
            } else {
                System.err.println("restartHsm fail ：" + restartHsmResult.getExtMessage() + "requestId =" + requestId);
                status = "fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "fail";
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @RequestMapping("/runStatusMonitor.html")
    @ResponseBody
    public ModelAndView runStatusMonitor(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取hsm监控信息");
        // The client is taken before the try, and there is no catch block. An exception from
        // connect or getMonitor leaves this handler after the finally block has returned the
        // client.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        try {
            hsmOpsApi.connect();
            Integer vsmType = 2;
            // The monitor data comes back as JSON text in getMessage() rather than in a typed
            // result, which is why it is parsed by hand below.
            OpsApiResult<Void> HsmMonitorInforesult = hsmOpsApi.getMonitor(requestId, vsmType, null);
            if (HsmMonitorInforesult.getStatus() == 200) {
                System.out.println("【getHsmMonitorInfo success】 requestId =" + requestId);
                String hsm = HsmMonitorInforesult.getMessage();
                JSONObject extensions = JSONObject.parseObject(hsm);
                String hsms = extensions.getString("hsm");
                // The "hsm" value is read as text and parsed again. uuid, version, status, ip,
                // time, cpuused and memused all sit in that nested object.
                JSONObject extension = JSONObject.parseObject(hsms);
                result.put("uuid", extension.getString("uuid"));
                result.put("version", extension.getString("version"));
                result.put("status", extension.getString("status"));
                result.put("ip", extension.getString("ip"));
                String time = extension.getString("time");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // The inner try means a time that does not match the pattern only leaves "time"
                // out of the model. The other monitor fields are still filled.
                try {
                    Date date = formatter.parse(time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String sDate = sdf.format(date);
                    System.out.println(sDate);
                    result.put("time", sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                result.put("cpuused", extension.getString("cpuused"));
                result.put("memused", extension.getString("memused"));
                System.out.println("HsmMonitorInforesult=====" + HsmMonitorInforesult.getMessage());
            } else {
                System.err.println("getHsmMonitorInfo fail :" + HsmMonitorInforesult.getExtMessage() + "  requestId =" + requestId);
            }
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("hsm/runStatusMonitor");
        view.addAllObjects(result);
        return view;
    }

    @ResponseBody
    @RequestMapping("getCPU")
    public String getCPU(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取hsm监控CPU信息");
        // Like runStatusMonitor, this handler has no catch block, so exceptions leave the handler
        // after the client is handed back.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        String cpu = "";
        try {
            hsmOpsApi.connect();
            Integer vsmType = 2;
            OpsApiResult<Void> HsmMonitorInforesult = hsmOpsApi.getMonitor(requestId, vsmType, null);
            if (HsmMonitorInforesult.getStatus() == 200) {
                System.out.println("【getHsmMonitorInfo success】 requestId =" + requestId);
                String hsm = HsmMonitorInforesult.getMessage();
                JSONObject extensions = JSONObject.parseObject(hsm);
                String hsms = extensions.getString("hsm");
                JSONObject extension = JSONObject.parseObject(hsms);
                cpu = extension.getString("cpuused");
                // Drops the last character of cpuused, so a value such as "12%" becomes "12". An
                // empty value would throw StringIndexOutOfBoundsException, and a missing one a
                // NullPointerException.
                cpu = cpu.substring(0, cpu.length() - 1);
                System.out.println("cpu===" + cpu);
                System.out.println("HsmMonitorInforesult=====" + HsmMonitorInforesult.getMessage());
            } else {
                // A failed status answers "0", so the caller receives a number in both the success
                // and failure cases.
                cpu = "0";
                System.err.println("getHsmMonitorInfo fail :" + HsmMonitorInforesult.getExtMessage() + "  requestId =" + requestId);
            }
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cpu;
    }

    @ResponseBody
    @RequestMapping("getMemory")
    public String getMemory(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取hsm监控内存信息");
        // Uses the same getMonitor call as getCPU but returns the memused field.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        String memory = "";
        try {
            hsmOpsApi.connect();
            Integer vsmType = 2;
            OpsApiResult<Void> HsmMonitorInforesult = hsmOpsApi.getMonitor(requestId, vsmType, null);
            if (HsmMonitorInforesult.getStatus() == 200) {
                System.out.println("【getVsmMonitorInfo success】 requestId =" + requestId);
                String hsm = HsmMonitorInforesult.getMessage();
                JSONObject extensions = JSONObject.parseObject(hsm);
                String hsms = extensions.getString("hsm");
                JSONObject extension = JSONObject.parseObject(hsms);
                memory = extension.getString("memused");
                // Drops the last character of memused, as getCPU does with cpuused, so a value
                // such as "40%" becomes "40".
                memory = memory.substring(0, memory.length() - 1);
                System.out.println("memory===" + memory);
                System.out.println("HsmMonitorInforesult=====" + HsmMonitorInforesult.getMessage());
            } else {
                // A failed status answers "0", the same failure value getCPU uses.
                memory = "0";
                System.err.println("getHsmMonitorInfo fail :" + HsmMonitorInforesult.getExtMessage() + "  requestId =" + requestId);
            }
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memory;
    }

}
