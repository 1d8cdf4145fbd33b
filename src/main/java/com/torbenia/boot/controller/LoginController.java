/*
 * Serves the login page and logs in to a hardware security module by building a connection pool
 * for the submitted address. It also renders the index and welcome pages from data fetched through
 * that pool. login stores the module address in the session under "hsmIp", and index, welcome and
 * signOut read or remove that attribute. Each device request borrows an HsmOpsApi for that address
 * from the inherited pool, connects, calls the device, then closes the connection and returns it
 * under the same address. login answers with a short comma-terminated status string; the other
 * handlers name views.
 */
package com.torbenia.boot.controller;

import com.alibaba.fastjson.JSONObject;
import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.hsm.HsmInfoAllResult;
import com.torbenia.api.result.hsm.HsmInfoResult;
import com.torbenia.api.result.hsm.HsmPkFingerprintResult;
import com.torbenia.boot.pojo.Hsm;
import com.torbenia.boot.util.PropertyUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * hsmOpsApiPool and newHsmOpsApiPool are used here without being declared, so they come from
 * BaseController.
 */
@Controller
public class LoginController extends BaseController {

    @RequestMapping(value = "/tologin.html")
    public String tologin(HttpServletRequest request, Map<String, Object> result) {
        // Marks the session's input type as "password" each time the login page is shown.
        request.getSession().setAttribute("inputType", "password");
        // The configured version string is handed to the loginHsm view; signOut does the same
        // because it renders that view too.
        String version = PropertyUtil.getProperty("version");
        result.put("version", version);
        return "loginHsm";
    }

    /**
     * Answers "yes," by default and "empty," after the key-fingerprint check below. It answers
     * "emptys," on any NullPointerException and "fail," on any other exception.
     */
    @RequestMapping(value = "/login.html")
    @ResponseBody
    public String login(Hsm hsm, Map<String, Object> result, HttpServletRequest request, HttpSession session, HttpServletResponse response) throws IOException {

        String status = "yes,";
        String hsmIp = "";
        HsmOpsApi hsmOpsApi = null;
        try {
            hsmIp = hsm.getHsmIp();
            String privateKey = hsm.getPrivateKey();
            String publicKey = hsm.getPublicKey();
            boolean isAuthentication = hsm.isAuthentication();
            // The pool must be created before createPool registers this address and keys, and
            // before getHsmOpsApi can hand out a connection for it.
            newHsmOpsApiPool();
            hsmOpsApiPool.createPool(hsmIp, privateKey, publicKey, isAuthentication);
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi(hsmIp);
            //判断此时hsm是否连接
            hsmOpsApi.connect();
            //判断pk列表是否存在
            if (!isAuthentication) {
                // Each device call gets its own random request id, which appears in the success
                // and failure log lines.
                String requestId = UUID.randomUUID().toString();
                // This runs only when authentication is off, asking the device for SM3
                // fingerprints of its public keys.
                OpsApiResult<HsmPkFingerprintResult> getHsmPkResult = hsmOpsApi.getHsmPkFingerprint(requestId, "SM3");
                // A non-200 answer is only logged, so login goes on and still answers "yes,".
                if (getHsmPkResult.getStatus() == 200) {
                    System.out.println("【getHsmPkFingerprint success】requestId =" + requestId);
                    HsmPkFingerprintResult hsmPkFingerprintResult = getHsmPkResult.getResult();
                    String hsmPK = JSONObject.toJSONString(hsmPkFingerprintResult);
                    System.out.println(hsmPK);
                    String publicKey1 = hsmPkFingerprintResult.getPubkey1();
                    String publicKey2 = hsmPkFingerprintResult.getPubkey2();

                    // If either fingerprint is non-empty the answer becomes "empty,"; only two
                    // empty strings keep "yes,". A null fingerprint throws here and ends in
                    // "emptys,".
                    if (!publicKey1.equals("") || !publicKey2.equals("")) {
                        status = "empty,";
                    }
                } else {
                    System.err.println("getHsmPkFingerprint fail :" + getHsmPkResult.getExtMessage() + "requestId =" + requestId);
                }
            }
            /*****************判断Nginx是否连接***********************/
            String requestId = UUID.randomUUID().toString();
            OpsApiResult<HsmInfoResult> hsminfo = hsmOpsApi.getHsmInfo(requestId);
            if (hsminfo.getStatus() == 200) {
                int nginx = hsminfo.getResult().getNginxStatus();
                // Only a status of 0 triggers configNginxServer with 1. A failed start is logged
                // and does not change the login answer.
                if (nginx == 0) {
                    requestId = UUID.randomUUID().toString();
                    OpsApiResult<Void> optNginx = hsmOpsApi.configNginxServer(requestId, 1);
                    if (optNginx.getStatus() == 200) {
                        System.out.println("【configNginxServer success】:启动nginx服务成功，requestId：" + requestId);
                    } else {
                        System.out.println("configNginxServer fail:" + optNginx.getExtMessage() + ",requestId:" + requestId);
                    }
                }
            } else {
                System.err.println("获取Hsm详细信息失败，errorMsg:" + hsminfo.getExtMessage() + ",requestId = " + requestId);
            }

            // The address reaches the session only if every step above finished without throwing.
            session.setAttribute("hsmIp", hsmIp);
        } catch (NullPointerException e) {
            hsmOpsApiPool.closeHsmOpsApiPool();
            return "emptys,";
        } catch (Exception e) {
            hsmOpsApiPool.closeHsmOpsApiPool();
            return "fail,";
        }
        // Only the success path closes the connection and returns it to the pool under the same
        // address.
        hsmOpsApi.close();
        hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, hsmIp);
        return status;
    }

    @RequestMapping(value = "/index.html")
    @ResponseBody
    public ModelAndView index(HttpSession session) throws ParseException {

        Map<String, Object> result = new HashMap<String, Object>();
        ModelAndView model = new ModelAndView();
        // This is null if no login stored an address, and the view then receives a null hsmIp.
        String hsmIp = (String) session.getAttribute("hsmIp");
        model.setViewName("index");

        result.put("hsmIp", hsmIp);
        model.addAllObjects(result);
        return model;
    }


    /**
     * Fills the welcome view with device details. On any failure the page still renders, holding
     * whatever keys were added before the error.
     */
    @RequestMapping(value = "/welcome.html")
    @ResponseBody
    public ModelAndView welcome(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {

        String requestId = UUID.randomUUID().toString();
        System.out.println("获取Hsm详细信息");
        HsmOpsApi hsmOpsApi = null;
        try {
            // Borrows the connection for the address saved by login.
            hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            OpsApiResult<HsmInfoAllResult> getHsmResult = hsmOpsApi.getHsmInfoAll(requestId);
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfoAll success】 requestId =" + requestId);
                HsmInfoAllResult hsmInfoAllResult = getHsmResult.getResult();
                String hsmInfo = JSONObject.toJSONString(hsmInfoAllResult);
                System.out.println(hsmInfo);
                // These keys are the names the welcome view reads. All of them are filled only on
                // a 200 answer.
                result.put("id", hsmInfoAllResult.getHsmid());//返回设备的唯一标识
                result.put("hardwareType", hsmInfoAllResult.getDev_type());//设备型号
                result.put("systemVersion", hsmInfoAllResult.getOs_version()); //系统版本号
                result.put("controlledVersion", hsmInfoAllResult.getHsmcs_version());  //受控软件版本号
                result.put("cardVersion", hsmInfoAllResult.getCardser_verversion()); //加密卡软件版本
                result.put("deviceSerial", hsmInfoAllResult.getDev_sn());//获取设备序列号
                result.put("totalRes", hsmInfoAllResult.getTotalResNum());// 返回设备的资源，最大创建vsm的个数
                result.put("remainRes", hsmInfoAllResult.getRemain_res());//剩余可创建vsm个数
                result.put("pkpKey", hsmInfoAllResult.getPkp_key());
                result.put("status", hsmInfoAllResult.getStatus());// 设备状态
                result.put("upTime", hsmInfoAllResult.getUpTime());// 运行时间

                //ip
                result.put("ip", hsmInfoAllResult.getIp());
                result.put("mask", hsmInfoAllResult.getMask());

                result.put("gateway", hsmInfoAllResult.getGateway());

                result.put("ip6", hsmInfoAllResult.getIp6());
                result.put("ip6hlen", hsmInfoAllResult.getIp6hlen());

                result.put("gateway6", hsmInfoAllResult.getGateway6());

                String[] dnsList = hsmInfoAllResult.getDns();//多个以逗号分隔
                // At most the first two DNS entries are kept: ["a","b","c"] gives "a,b". An empty
                // array adds no "dns" key.
                if (dnsList.length == 1) {
                    result.put("dns", dnsList[0]);
                } else if (dnsList.length > 1) {
                    result.put("dns", dnsList[0] + "," + dnsList[1]);
                }


                //网络
                result.put("vlanTag", hsmInfoAllResult.getVlan_tag());
                result.put("mac", hsmInfoAllResult.getMac());
                result.put("mtu", hsmInfoAllResult.getMtu());

                //管理区
                result.put("ntpAddr", hsmInfoAllResult.getNtpAddr());

                //日志
                result.put("logType", hsmInfoAllResult.getLogServerType());
                result.put("logAddr", hsmInfoAllResult.getLogServerAddr());

                //镜像
                result.put("imageUploaderUrl", hsmInfoAllResult.getImageUploaderUrl());

                //Restful状态
                result.put("restfulStatus", hsmInfoAllResult.getRestful_status());

            } else {
                System.err.println("getHsmInfoAll fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the view below is still built.
            e.printStackTrace();
        } finally {
            // Close and return always run. An exception from either, such as a null connection, is
            // only printed.
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                System.out.println("关闭异常" + e.getMessage());
            }
        }

        ModelAndView model = new ModelAndView();
        model.setViewName("welcome");
        model.addAllObjects(result);

        return model;
    }

    /**
     * session过期
     */
    @RequestMapping(value = "/sessionOut.html")
    public String sessionOut() {
        return "sessionOut";
    }

    /**
     * 登出
     */
    @RequestMapping(value = "/signOut")
    public String signOut(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) throws IOException {
        String version = PropertyUtil.getProperty("version");
        result.put("version", version);
        // Only hsmIp is removed. Other session attributes such as inputType stay, and the pool is
        // not touched.
        session.removeAttribute("hsmIp");
        return "loginHsm";
    }

    /**
     * 访问控制器根控制器
     */
    @RequestMapping(value = "/")
    public void toIndex(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) throws IOException {
        // Sends a 302 whose location header points to index.html under the application's context
        // path.
        String contextPath = request.getContextPath();
        response.addHeader("location", contextPath + "/index.html");
        response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
    }

}
