/*
 * Serves the /vsm pages and actions that list, create, start, stop, restart, reset, delete,
 * inspect and configure VSMs on the device whose address is stored in the session attribute
 * "hsmIp". Each handler borrows an HsmOpsApi from the inherited pool, connects, issues its calls,
 * and in finally closes the connection and hands it back to the pool. Page handlers fill a
 * ModelAndView with the results. Action handlers answer with short status words such as "success",
 * "fail", "operation", "status" or "network". Before doing new work, most action handlers check
 * the device task remembered in result_requestid and refuse with "operation" while that task is
 * still "handling". Long-running requests are added as LongTermTaskInfo records to the inherited
 * taskList.
 */
package com.torbenia.boot.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.common.TimeConsumingTaskStatus;
import com.torbenia.api.result.hsm.HsmInfoResult;
import com.torbenia.api.result.vsm.VsmInfoAllResult;
import com.torbenia.api.result.vsm.VsmInfoResult;
import com.torbenia.api.result.vsm.VsmListResult;
import com.torbenia.api.result.vsm.VsmStatusResult;
import com.torbenia.boot.pojo.LongTermTaskInfo;
import com.torbenia.boot.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * Both volatile fields belong to the controller instance, so every session it serves sees the same
 * values. Only addVsm, the four edit handlers, networkBatch and tokenEdit set execute to 1, and
 * each of them resets it to 0 in finally. resetVsm, restartVsm, updateVsmStatus, deleteVsm and
 * logVsm only read it. result_requestid is "" when no device task is being tracked. Otherwise it
 * holds the request id of the last accepted long task.
 */
@Controller
@RequestMapping("/vsm")
public class VsmController extends BaseController {
	// VSM开机，关机，重启，重置，创建，配置，删除任务的requestId 用于判断任务是否结束
    volatile String result_requestid = "";
    // 非0表示有操作正在执行
    volatile int execute = 0;
    // 获取所有VSM信息
    @ResponseBody
    @RequestMapping("/getVsmList.html")
    public ModelAndView getVsmList(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                   HttpSession session, @RequestParam(value = "vsm", required = false) String vsm) {

        System.out.println("-------------------------获取所有Vsm信息---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        // The view name depends only on the optional vsm parameter. A non-empty value picks
        // vsm/vsmListImp and is echoed to the model as "vsm". Null or "" picks vsm/vsmList.
        ModelAndView view = new ModelAndView();

        if (vsm != null && !vsm.equals("")) {
            view.setViewName("vsm/vsmListImp");
            result.put("vsm", vsm);
        } else {
            view.setViewName("vsm/vsmList");
        }

        HsmOpsApi hsmOpsApi = null;
        try {
        	// The pool is keyed by the session's hsmIp value. finally reads that value again to
        	// return the connection, so the session attribute has to stay the same for the whole
        	// request.
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            List<VsmInfoAllResult> list = new ArrayList<VsmInfoAllResult>();
            VsmInfoAllResult vsmInfoResult = null;
            /** 1.调用getVsmList接口 */
            String requestId = UUID.randomUUID().toString();
            // One requestId is used for the list call and for every per-VSM lookup in the loop
            // below. The page therefore produces a single id in the device logs.
            OpsApiResult<VsmListResult> getVsmListResult = hsmOpsApi.getVsmList(requestId);
            // Only status 200 counts as success. On any other status, vsmList is set to an empty
            // string instead of a list, and the page has to handle both shapes.
            if (getVsmListResult.getStatus() == 200) {
                System.out.println("【getVsmList success】 requestId =" + requestId);
                VsmListResult vsmList = getVsmListResult.getResult();
                String[] vsmIdList = vsmList.getVsmidList();
                System.out.println("vsmIdList:" + vsmIdList.toString());

                for (int i = 0; i < vsmIdList.length; i++) {
                	// Reset on each pass so that a failed lookup builds a fresh placeholder and
                	// never reuses the previous VSM's result.
                	vsmInfoResult = null;
                    String vsmid = vsmIdList[i];
                    // 2.调用getVsmInfoAll接口,查询每个VSM的信息
                    OpsApiResult<VsmInfoAllResult> getVsmResult = hsmOpsApi.getVsmInfoAll(requestId, vsmid);
                    // The list keeps exactly one entry per id, in the device's order. With ids [A,
                    // B, C] where only B fails, the list has three entries, and the middle one
                    // carries just the id B.
                    if (getVsmResult.getStatus() == 200) {
                        System.out.println("【getVsmInfo success】requestId =" + requestId + "\tvsmid=" + vsmid);
                        vsmInfoResult = getVsmResult.getResult();
                    } else {
                        vsmInfoResult = new VsmInfoAllResult();
                        vsmInfoResult.setVsmid(vsmid);
                        System.err.println("【getVsmInfo fail】 :" + getVsmResult.getExtMessage() + "requestId ="
                                + requestId + "\tvsmid =" + vsmid);
                    }
                    list.add(vsmInfoResult);
                }
                result.put("vsmList", list);
            } else {
                result.put("vsmList", "");
            }
            // Copies the collected map into the view. This is reached only when no call above
            // threw.
            view.addAllObjects(result);
        } catch (Exception e) {
        	System.out.println(e);
        	System.out.println("方法异常" + e.getMessage());
		}finally {
			// close runs before the connection is returned to the pool. An exception from close
			// skips the return to the pool and is only logged.
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}

        System.out.println("-------------------------end---------------------------------");

        return view;
    }

    // 跳转到VSM详情页面
    @ResponseBody
    @RequestMapping("/detailsView.html")
    public ModelAndView detailsView(HttpServletRequest request, HttpServletResponse response,
                                    Map<String, Object> result, HttpSession session,String vsmId) {

        System.out.println("-------------------------跳转到VSM详情页面---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        // Renders vsm/vsmDetails from two independent lookups of the same VSM: the basic info and
        // the full info.
        ModelAndView view = new ModelAndView();

        view.setViewName("vsm/vsmDetails");

        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();

            // A single requestId covers both lookups of this page.
            String requestId = UUID.randomUUID().toString();
            System.out.println("getVsmInfo VSM,requestId=  " + requestId);
            VsmInfoResult vsmInfoResult = null;
            VsmInfoAllResult vsmInfoResultAll = null;
            // 调用getVsmInfo接口
            OpsApiResult<VsmInfoResult> getVsmResult = hsmOpsApi.getVsmInfo(requestId, vsmId);
            // On failure, each lookup falls back on its own to a new object that holds only the
            // id. The view can therefore receive one real object and one placeholder.
            if (getVsmResult.getStatus() == 200) {
                System.out.println("【getVsmInfo success】,Ip6 =" + getVsmResult.getResult().getIp6());
                vsmInfoResult = getVsmResult.getResult();
            } else {
                vsmInfoResult = new VsmInfoResult();
                vsmInfoResult.setId(vsmId);
                System.err.println("【getVsmInfo fail 】:" + getVsmResult.getExtMessage() + "requestId ="
                        + requestId + "\tvsmid =" + vsmId);
            }
            // 调用getVsmInfoAll接口
            OpsApiResult<VsmInfoAllResult> getVsmResultAll = hsmOpsApi.getVsmInfoAll(requestId, vsmId);
            if (getVsmResultAll.getStatus() == 200) {
                System.out.println(
                        "【getVsmInfoAll success】,Ip6 =" + getVsmResultAll.getResult().getIp6());
                vsmInfoResultAll = getVsmResultAll.getResult();
            } else {
                vsmInfoResultAll = new VsmInfoAllResult();
                vsmInfoResultAll.setVsmid(vsmId);
                System.err.println("【getVsmInfoAll fail 】:" + getVsmResultAll.getExtMessage() + "requestId ="
                        + requestId + "\tvsmid =" + vsmId);
            }

            // Both model entries are set whenever neither lookup threw, including when both
            // lookups failed and only placeholders exist.
            view.addObject("vsmInfo", vsmInfoResult);
            view.addObject("vsmInfoAll", vsmInfoResultAll);
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}

        System.out.println("-------------------------end---------------------------------");

        return view;
    }

    // 跳转到批量配置VSM页面
    @ResponseBody
    @RequestMapping("/addView.html")
    public ModelAndView addView(HttpServletRequest request, HttpServletResponse response,
                                Map<String, Object> result, HttpSession session) {

        System.out.println("-------------------------跳转到批量配置VSM页面---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        ModelAndView view = new ModelAndView();

        // Renders the VSM creation page and offers the device's remaining resource count as
        // remainRes.
        view.setViewName("vsm/vsmAdd");
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用getHsmInfo接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            OpsApiResult<HsmInfoResult> getHsmResult = hsmOpsApi.getHsmInfo(requestId);
            if (getHsmResult.getStatus() == 200) {
                System.out.println("【getHsmInfo success】 requestId =" + requestId);
                HsmInfoResult hsmInfoResult = getHsmResult.getResult();
                // The HSM info is turned into JSON and read back so that remainRes is taken by its
                // JSON property name. If that property is absent, getInteger yields null and
                // unboxing it to int throws. The catch below then leaves remainRes out of the
                // view.
                int remainRes = JSONObject.parseObject(JSONObject.toJSONString(hsmInfoResult)).getInteger("remainRes");
                view.addObject("remainRes", remainRes);
            } else {
                // A non-200 answer leaves remainRes unset but still renders the page.
                System.err.println("getHsmInfo fail :" + getHsmResult.getExtMessage() + "  requestId =" + requestId);
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}

        // The view is returned in every case, since the catch and the finally only log.
        return view;
    }


    // 添加VSM
    @ResponseBody
    @RequestMapping("/addVsm.html")
    public String addVsm(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                         HttpSession session,
                         int resouces, String vsmType, int number) {

        System.out.println("-------------------------添加VSM---------------------------------");
        // A nonzero execute means another guarded handler of this controller is running. The
        // request is refused with "operation" before any connection is borrowed.
        if(execute != 0){
            return "operation";
        }
        // The flag is set before the connection work starts. The finally block clears it on every
        // exit path, including the early returns below.
        execute = 1;
        String outcome = null;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用createVsm接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // This gate appears in most action handlers. When a device task is being tracked, its
            // state is queried first. "handling" refuses the new request with "operation". Any
            // other state clears result_requestid so the new work can start. A failed query also
            // clears it, but still returns "fail". The next request after that therefore skips the
            // check.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;
                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // The VSMs are created one after another, and each creation must finish before the
            // next one starts. If number is 0 or negative, no creation is attempted and the method
            // reports "success".
            for (int i = 0; i < number; i++) {
                // 1.调用createVsm接口创建VSM
                requestId = UUID.randomUUID().toString();
                OpsApiResult<Void> createVsmResult = hsmOpsApi.createVsm(requestId, vsmType, resouces);
                // VSM创建任务记录
                LongTermTaskInfo task = new LongTermTaskInfo();
                task.setRequestId(requestId);
                task.setTaskName("添加VSM");
                task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
                // taskList is created on first use by whichever handler adds a record first.
                if (taskList == null) {
                    taskList = new ArrayList<LongTermTaskInfo>();
                }
                taskList.add(task);
                // 判断创建是否成功
                if (createVsmResult.getStatus() == 200) {
                    // This id is remembered so that other handlers can see the creation is in
                    // progress. After the loop finishes, it still holds the last created VSM's id.
                    // The next guarded request queries that id, finds it no longer "handling", and
                    // clears it.
                    result_requestid = requestId;
                    System.out.println("【CreateVsm success】requestId =" + requestId + ",result:"
                            + JSONObject.toJSONString(createVsmResult));
                    // The loop waits 2 seconds before each status query and exits only when the
                    // status is not "handling" or the query fails. The shown code puts no cap on
                    // the number of rounds. For a task that takes 5 seconds, queries go out at
                    // about 2, 4 and 6 seconds, and the third ends the wait.
                    while (true) {
                        // 2.调用getTaskStatus接口获取耗时任务状态
                        Thread.sleep(2000);
                        OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                                requestId);
                        if (taskStatusResult.getStatus() == 200) {
                            System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                            TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                            JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                            // 是否正在创建
                            if (jsonObj.getString("status").equals("handling")) {
                                System.out.println("正在创建。。。");
                            } else {
                                System.out.println("创建成功。。。");
                                break;
                            }
                        } else {
                            System.err.println("getTimeConsumingTaskStatus fail ："
                                    + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                            // A failed poll ends the whole batch. VSMs created in earlier rounds
                            // stay created. With number = 3, a failure while polling the second
                            // VSM leaves the first one in place and returns "fail".
                            outcome = "fail";
                            return outcome;
                        }
                    }
                } else {
                    // A rejected creation also stops the batch at this point. The rounds after it
                    // are not attempted.
                    System.err.println("CreateVsm fail ：" + createVsmResult.getExtMessage() + "requestId =" + requestId);
                    outcome = "fail";
                    return outcome;
                }
            }
            // Reached only after every round was accepted and its task left the "handling" state.
            outcome = "success";
            return outcome;
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			// Clearing the flag in finally also releases it after the early "operation" and "fail"
			// returns.
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				// A return inside finally replaces whatever the try or catch returned. An error
				// while closing or returning the connection therefore turns even a finished batch
				// into "fail".
				return "fail";
        	}
		}
    }

    // 重置VSM
    @ResponseBody
    @RequestMapping("/resetVsm.html")
    public String resetVsm(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                           HttpSession session,
                           String vsmId) {
        System.out.println("-------------------------重置VSM---------------------------------");
        // This handler only reads execute and does not set it. Its own run is therefore not
        // announced to the other guarded handlers.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用resetVsm接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Gate on the tracked device task. The states are handled as in addVsm: "handling"
            // answers "operation", any other state clears the id, and a failed query clears it and
            // answers "fail".
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;
                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // The reset is sent only to a VSM that reports status "ok", compared case-sensitively.
            // Any other status answers "status" without touching the device.
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (statusResult.getStatus() == 200) {
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                if (vsmStatusResult.getStatus().equals("ok")) {
                    // The reset is not waited on here. Once accepted, its id is stored, and later
                    // guarded requests wait on it through the gate above.
                    OpsApiResult<Void> resetVsmResult = hsmOpsApi.resetVsm(requestId, vsmId);
                    // VSM重置任务记录
                    LongTermTaskInfo task = new LongTermTaskInfo();
                    task.setRequestId(requestId);
                    task.setTaskName("重置VSM");
                    task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
                    if (taskList == null) {
                        taskList = new ArrayList<LongTermTaskInfo>();
                    }
                    taskList.add(task);
                    if (resetVsmResult.getStatus() == 200) {
                        // Only an accepted request becomes the tracked task. A rejected one leaves
                        // result_requestid empty, since the gate cleared it above.
                        result_requestid = requestId;
                        System.out.println("【resetVsm success】requestId =" + requestId);
                        outcome = "success";
                        return outcome;
                    } else {
                        System.err.println("【resetVsm fail 】：" + resetVsmResult.getExtMessage() + "requestId ="
                                + requestId);
                        outcome = "fail";
                        return outcome;
                    }
                } else {
                    outcome = "status";
                    return outcome;
                }
            } else {
                System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId ="
                        + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			try {
				hsmOpsApi.close();
				hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				// As in addVsm, a failure while closing or returning the connection overrides the
				// earlier outcome with "fail".
				return "fail";
        	}
		}
    }

    // 重启VSM
    @ResponseBody
    @RequestMapping("/restartVsm.html")
    public String restartVsm(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                             HttpSession session, String vsmId) {

        System.out.println("-------------------------重启VSM---------------------------------");

        // Reads the flag without setting it.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用restartVsm接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as in resetVsm.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;
                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // Unlike resetVsm and the edit handlers, the restart is sent without first checking
            // that the VSM reports "ok".
            OpsApiResult<Void> restartVsmResult = hsmOpsApi.restartVsm(requestId, vsmId);
            // VSM重启任务记录
            LongTermTaskInfo task = new LongTermTaskInfo();
            task.setRequestId(requestId);
            task.setTaskName("重启VSM");
            task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
            if (taskList == null) {
                taskList = new ArrayList<LongTermTaskInfo>();
            }
            taskList.add(task);
            if (restartVsmResult.getStatus() == 200) {
                // An accepted restart becomes the tracked task, and other guarded handlers answer
                // "operation" while it is "handling".
                result_requestid = requestId;
                System.out.println("【resetVsm success】requestId =" + requestId);
                outcome = "success";
                return outcome;
            } else {
                System.err.println("【resetVsm fail 】：" + restartVsmResult.getExtMessage() + "requestId ="
                        + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				return "fail";
        	}
		}
    }

    // VSM停用和启用
    @ResponseBody
    @RequestMapping("/updateVsmStatus.html")
    public String updateVsmStatus(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                  HttpSession session, String vsmId, boolean isOnline) {
        String outcome = null;
        System.out.println("-------------------------停止，启用VSM---------------------------------");
        // Reads the flag without setting it.
        if (execute != 0) {
            return "operation";
        }
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用stopVsm/startVsm接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;
                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // isOnline describes the VSM's current state, so true sends a stop and false sends a
            // start. Both branches record a task and track the id once the device accepts the
            // request.
            if (isOnline) {
                OpsApiResult<Void> stopVsmResult = hsmOpsApi.stopVsm(requestId, vsmId);
                // VSM启用停用任务记录
                LongTermTaskInfo task = new LongTermTaskInfo();
                task.setRequestId(requestId);
                task.setTaskName("停止VSM");
                task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
                if (taskList == null) {
                    taskList = new ArrayList<LongTermTaskInfo>();
                }
                taskList.add(task);
                // Only an accepted stop becomes the tracked task. A rejected one answers "fail"
                // but still leaves its record in taskList.
                if (stopVsmResult.getStatus() == 200) {
                    result_requestid = requestId;
                    System.out.println("【stopVsm success】requestId =" + requestId);
                    outcome = "success";
                    return outcome;
                } else {
                    System.err.println("stopVsm fail ：" + stopVsmResult.getExtMessage() + "requestId =" + requestId);
                    outcome = "fail";
                    return outcome;
                }
            } else {
                OpsApiResult<Void> startVsmResult = hsmOpsApi.startVsm(requestId, vsmId);
                // VSM启用停用任务记录
                LongTermTaskInfo task = new LongTermTaskInfo();
                task.setRequestId(requestId);
                task.setTaskName("启动VSM");
                task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
                if (taskList == null) {
                    taskList = new ArrayList<LongTermTaskInfo>();
                }
                taskList.add(task);
                // The start branch mirrors the stop branch: a task record in every case, and
                // tracking only when the device accepts.
                if (startVsmResult.getStatus() == 200) {
                    result_requestid = requestId;
                    System.out.println("【startVsm success】requestId =" + requestId);
                    outcome = "success";
                    return outcome;
                } else {
                    System.err.println("startVsm fail ：" + startVsmResult.getExtMessage() + "requestId =" + requestId);
                    outcome = "fail";
                    return outcome;
                }
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		// This catch does not return, so a failure while closing or returning the
        		// connection leaves the outcome from the try or catch unchanged. The other action
        		// handlers instead override it with "fail".
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}
    }

    // 删除VSM
    @ResponseBody
    @RequestMapping("/deleteVsm.html")
    public String deleteVsm(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                            HttpSession session,
                            String vsmId) {

        System.out.println("-------------------------删除VSM---------------------------------");
        // Reads the flag without setting it.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用deleteVsm接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;
                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // The deletion is sent without a prior status check and is not waited on here.
            OpsApiResult<Void> deleteVsmResult = hsmOpsApi.deleteVsm(requestId, vsmId, "");

            // VSM删除任务记录
            LongTermTaskInfo task = new LongTermTaskInfo();
            task.setRequestId(requestId);
            task.setTaskName("删除VSM");
            task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
            if (taskList == null) {
                taskList = new ArrayList<LongTermTaskInfo>();
            }
            taskList.add(task);
            if (deleteVsmResult.getStatus() == 200) {
                // An accepted deletion is tracked, so the next guarded request first waits for it
                // to leave the "handling" state.
                result_requestid = requestId;
                System.out.println("【deleteVsm success】requestId =" + requestId + ",result:"
                        + JSONObject.toJSONString(deleteVsmResult));
                outcome = "success";
                return outcome;
            } else {
                System.err.println("deleteVsm fail ：" + deleteVsmResult.getExtMessage() + "requestId =" + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				return "fail";
        	}
		}
    }

    // 跳转到VSM状态管理页面
    @ResponseBody
    @RequestMapping("/toConfigStatus.html")
    public ModelAndView toConfigStatus(HttpServletRequest request, HttpServletResponse response,
                                       Map<String, Object> result,
                                       HttpSession session, String vsmId) {

        System.out.println("-------------------------跳转到VSM状态管理页面---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        ModelAndView view = new ModelAndView();

        // Renders vsm/vsmStatus with one vsmInfo object.
        view.setViewName("vsm/vsmStatus");
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();

            String requestId = UUID.randomUUID().toString();
            // The placeholder is built up front with the id. The view then gets an object with at
            // least the id even when the lookups fail, because only the later success path
            // replaces it.
            VsmInfoResult vsmInfoResult = new VsmInfoResult();
            vsmInfoResult.setId(vsmId);
            // A status query that fails marks the placeholder "failed". A VSM that answers with a
            // status other than "ok" keeps the bare placeholder, which has the id and no status.
            OpsApiResult<VsmStatusResult> getVsmStatusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (getVsmStatusResult.getStatus() == 200) {
                System.out.println("【getVsmStatus success】requestId =" + requestId + "\tvsmid=" + vsmId);

                // Unlike the action handlers, this check ignores case, so "OK" and "ok" both count
                // as running.
                if (getVsmStatusResult.getResult().getStatus().equalsIgnoreCase("ok")) {
                    // 调用getVsmInfo接口
                    OpsApiResult<VsmInfoResult> getVsmResult = hsmOpsApi.getVsmInfo(requestId, vsmId);
                    if (getVsmResult.getStatus() == 200) {
                        vsmInfoResult = getVsmResult.getResult();
                        // Because && binds tighter than ||, the test reads as "type is null, or
                        // type is neither GVSM nor EVSM". With null or "XYZ" the type becomes
                        // "SVSM", while "GVSM" and "EVSM" are kept.
                        if (vsmInfoResult.getType() == null
                                || !vsmInfoResult.getType().equals("GVSM") && !vsmInfoResult.getType().equals("EVSM")) {
                        	vsmInfoResult.setType("SVSM");
                        }
                        System.out.println("【getVsmInfo success】requestId =" + requestId + "\tvsmid=" + vsmId + ","
                                + vsmInfoResult.getType());
                    } else {
                        // A failed info lookup keeps the placeholder with the id and marks it
                        // "failed" for the page.
                        vsmInfoResult.setStatus("failed");
                        System.err.println("【getVsmInfo fail】 :" + getVsmResult.getExtMessage()
                                + "requestId =" + requestId + "\tvsmid =" + vsmId);
                    }
                }
            } else {
                vsmInfoResult.setStatus("failed");
                System.err.println("【getVsmStatus fail】 :" + getVsmStatusResult.getExtMessage() + "requestId ="
                        + requestId + "\tvsmid =" + vsmId);
            }

            view.addObject("vsmInfo", vsmInfoResult);
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}

        System.out.println("-------------------------end---------------------------------");

        return view;
    }

    // 跳转到配置VSM页面
    @ResponseBody
    @RequestMapping("/editView.html")
    public ModelAndView editView(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                 HttpSession session, String vsmId) {

        System.out.println("-------------------------跳转到配置VSM页面---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        ModelAndView view = new ModelAndView();

        // Renders vsm/vsmEdit from a single info lookup. No status check is made, so a VSM in any
        // state can be opened.
        view.setViewName("vsm/vsmEdit");
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId=  " + requestId);
            VsmInfoResult vsmInfoResult = null;
            // 调用getVsmInfo接口
            OpsApiResult<VsmInfoResult> getVsmResult = hsmOpsApi.getVsmInfo(requestId, vsmId);
            if (getVsmResult.getStatus() == 200) {
                System.out.println("【getVsmInfo success】requestId =" + requestId + "\tvsmid=" + vsmId);
                vsmInfoResult = getVsmResult.getResult();
                // Same type normalisation as in toConfigStatus: null or any type other than GVSM
                // or EVSM is shown as SVSM.
                if (vsmInfoResult.getType() == null
                        || !vsmInfoResult.getType().equals("GVSM") && !vsmInfoResult.getType().equals("EVSM")) {
                	vsmInfoResult.setType("SVSM");
                }
            } else {
                // A failed lookup gives the page an object that holds only the id, with no type
                // and no status.
                vsmInfoResult = new VsmInfoResult();
                vsmInfoResult.setId(vsmId);
                System.err.println("【getVsmInfo fail】 :" + getVsmResult.getExtMessage() + "requestId =" + requestId
                        + "\tvsmid =" + vsmId);
            }
            view.addObject("vsmInfo", vsmInfoResult);
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}

        System.out.println("-------------------------end---------------------------------");

        return view;
    }

    // 配置VSM网络
    @ResponseBody
    @RequestMapping("/editVsmNetWork.html")
    public String editVsmNetWork(HttpServletRequest request, HttpServletResponse response,
                                 Map<String, Object> result,
                                 HttpSession session, String vsmId, String mask, String gateway, String ip, int ipFlg,
                                 String ip6, String ip6Len, String gateway6, String type) {
        System.out.println("-------------------------配置VSM网络---------------------------------");
        // Refused with "operation" while another guarded handler is running. Otherwise the flag is
        // taken before any device call.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        execute = 1;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            // 调用configVsmNetwork接口
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;

                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;

                }
            }
            // The network settings are sent only to a VSM whose status is exactly "ok". Any other
            // status answers "status".
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (statusResult.getStatus() == 200) {
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                if (vsmStatusResult.getStatus().equals("ok")) {
                    // 配置VSM网络
                    System.out.println("configVsmNetwork:vsmId=" + vsmId + ",ip6=" + ip6);
                    // The call passes the IPv4 settings, the IPv6 settings and ipFlg together, so
                    // a single request can carry both address families. type is received but not
                    // forwarded.
                    OpsApiResult<Void> configVsmNetworkResult = hsmOpsApi.configVsmNetwork(requestId, vsmId, ip, mask,
                            gateway, ip6, ip6Len, gateway6, ipFlg);
                    // The configuration is not recorded in taskList and is not tracked in
                    // result_requestid, so it does not block later requests through the gate.
                    if (configVsmNetworkResult.getStatus() == 200) {
                        System.out.println("【configVsmNetwork success】requestId =" + requestId);
                        outcome = "success";
                        return outcome;
                    } else {
                        System.err.println("【configVsmNetwork fail 】：" + configVsmNetworkResult.getExtMessage()
                                + "requestId =" + requestId);
                        // "network" tells the page that the device rejected the settings. "fail"
                        // is kept for errors in the status query, the gate or the connection.
                        outcome = "network";
                        return outcome;
                    }

                } else {
                    outcome = "status";
                    return outcome;
                }
            } else {
                System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId ="
                        + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			// Clearing the flag in finally covers every return above, including the early
			// "operation" answer.
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				return "fail";
        	}
		}
    }

    // 配置VSM MAC
    @ResponseBody
    @RequestMapping("/editVsmMac.html")
    public String editVsmMac(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                             HttpSession session, String vsmId, String mac) {

        System.out.println("-------------------------配置VSM mac---------------------------------");
        // Uses the same guard and flag handling as editVsmNetWork.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        execute = 1;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers, so a running device task answers
            // "operation" here as well.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;

                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // The answer depends only on this status query: "ok" gives "success", any other status
            // gives "status", and a failed query gives "fail".
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (statusResult.getStatus() == 200) {
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                if (vsmStatusResult.getStatus().equals("ok")) {
                    // 仅校验VSM状态，未下发MAC配置
                    outcome = "success";
                    return outcome;
                } else {
                    outcome = "status";
                    return outcome;
                }
            } else {
                System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId =" + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				return "fail";
        	}
		}
    }

    // 配置VSM MTU
    @ResponseBody
    @RequestMapping("/editVsmMtu.html")
    public String editVsmMtu(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                             HttpSession session, String vsmId, int mtu) {

        System.out.println("-------------------------配置VSM MTU---------------------------------");
        // Uses the same guard and flag handling as editVsmNetWork.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        execute = 1;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;

                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // As in editVsmMac, the answer comes from this status query alone.
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (statusResult.getStatus() == 200) {
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                if (vsmStatusResult.getStatus().equals("ok")) {
                    // 仅校验VSM状态，未下发MTU配置
                    outcome = "success";
                    return outcome;
                } else {
                    outcome = "status";
                    return outcome;
                }
            } else {
                System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId =" + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				return "fail";
        	}
		}
    }

    // 配置VSM VLAN
    @ResponseBody
    @RequestMapping("/editVsmVlan.html")
    public String editVsmVlan(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                              HttpSession session, String vsmId, int vlanTag, int vlan) {

        System.out.println("-------------------------配置VSM VLAN---------------------------------");
        // Uses the same guard and flag handling as editVsmNetWork.
        if (execute != 0) {
            return "operation";
        }
        String outcome = null;
        execute = 1;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        outcome = "operation";
                        return outcome;

                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    outcome = "fail";
                    return outcome;
                }
            }
            // As in editVsmMac, the answer comes from this status query alone.
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (statusResult.getStatus() == 200) {
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                if (vsmStatusResult.getStatus().equals("ok")) {
                    // 仅校验VSM状态，未下发VLAN配置
                    outcome = "success";
                    return outcome;
                } else {
                    outcome = "status";
                    return outcome;
                }
            } else {
                System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId =" + requestId);
                outcome = "fail";
                return outcome;
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
			return outcome;
		}finally {
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				return "fail";
        	}
		}
    }

    //跳转到VSM批量配置页面
    @ResponseBody
    @RequestMapping("/networkBatchView.html")
    public ModelAndView networkBatchView(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                         HttpSession session, String vsmIds) {

        System.out.println("-------------------------跳转到批量配置VSM页面---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        ModelAndView view = new ModelAndView();

        // Renders vsm/networkBatch with the full info of each selected VSM, in the order given.
        view.setViewName("vsm/networkBatch");
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();

            // vsmIds is a comma-separated list. An empty string splits into [""], which leads to a
            // single lookup with an empty id. A null value throws, and the catch then returns the
            // view without vsmInfoList.
            String[] vsmidArray = vsmIds.split(",");
            VsmInfoAllResult vsmInfoResult = null;
            // One requestId is shared by every lookup on this page.
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId ="+ requestId);
            List<VsmInfoAllResult> vsmInfoList = new ArrayList<>();
            for (int i = 0; i < vsmidArray.length; i++) {
            	vsmInfoResult = null;
                String vsmId = vsmidArray[i];
                // 调用getVsmInfoAll接口
                OpsApiResult<VsmInfoAllResult> getVsmResult = hsmOpsApi.getVsmInfoAll(requestId, vsmId);
                // A failed lookup is replaced by an object that holds only the id, so the list
                // length matches the number of ids.
                if(getVsmResult.getStatus() == 200){
                    System.out.println("【getVsmInfo success】requestId ="+ requestId +"\tvsmid="+vsmId);
                    vsmInfoResult = getVsmResult.getResult();
                } else {
                    vsmInfoResult = new VsmInfoAllResult();
                    vsmInfoResult.setVsmid(vsmId);
                    System.err.println("【getVsmInfo fail 】"+ getVsmResult.getExtMessage() +"requestId ="+ requestId +"\tvsmid ="+ vsmId);
                }
                vsmInfoList.add(vsmInfoResult);
            }

            view.addObject("vsmInfoList", vsmInfoList);
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
		}finally {
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
        	}
		}
        System.out.println("-------------------------end---------------------------------");

        return view;
    }

    // 批量配置VSM网络
    @ResponseBody
    @RequestMapping("/networkBatch.html")
    public String networkBatch(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                               HttpSession session, String vsmIds, String masks, String gateways, String ipFlgs,
                               String ip6s, String ip6hlens, String gateway6s, String ips, String vlans,
                               String valnTags, String types){
        System.out.println("-------------------------批量配置VSM---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        // Refused with "operation" while another guarded handler runs. Otherwise the flag is held
        // until finally.
        if (execute != 0) {
            return "operation";
        }
        execute = 1;
        // The outcome starts as "success" and stays that way only if every VSM is configured. The
        // first problem replaces the text, and each later one is appended after "<br/>". For
        // example, if A's configuration is rejected and B is not "ok", the result is
        // "A网络配置失败<br/>B已关机".
        String outcome = "success";
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers. These early returns still pass through
            // finally, which clears execute.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        return "operation";

                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    return "fail";
                }
            }
            /** 将字符串vsmIds,masks,gateways,ips等分隔成数组*/
            String[] vsmIdArray = vsmIds.split(",");
            String[] maskArray = masks.split(",");
            String[] gatewayArray = gateways.split(",");
            String[] ipArray = ips.split(",");
            String[] vlanArray = vlans.split(",");
            String[] vlanTagArray = valnTags.split(",");
            String[] typeArray = types.split(",");
            String[] ip6Array = ip6s.split(",");
            String[] ip6hlenArray = ip6hlens.split(",");
            String[] gateway6Array = gateway6s.split(",");
            String[] ipFlgArray = ipFlgs.split(",");

            for (int i = 0; i < vsmIdArray.length; i++) {
            	String vsmId = vsmIdArray[i];
            	// This parse has no guard of its own. A missing or non-numeric ipFlg entry throws,
            	// and the outer catch turns the whole batch into "fail". VSMs configured in
            	// earlier rounds keep their new settings.
            	Integer ipFlg = Integer.parseInt(ipFlgArray[i]);
            	// split drops the empty entries at the end of a list, and a VSM past the end gets
            	// null. An empty parameter gives "" at index 0 instead of null.
            	String ip = ipArray.length <= i ? null : ipArray[i];
                String mask = maskArray.length <= i ? null : maskArray[i];
                String gateway = gatewayArray.length <= i ? null : gatewayArray[i];
                String ip6 = ip6Array.length <= i ? null : ip6Array[i];
                String ip6hlen = ip6hlenArray.length <= i ? null : ip6hlenArray[i];
                String gateway6 = gateway6Array.length <= i ? null : gateway6Array[i];
            	// A missing, empty or non-numeric vlan or tag entry becomes -1. For vlans "10,,x",
            	// VSMs 0 to 3 get 10, -1, -1 and -1, the last because its index is beyond the
            	// array.
            	int vlan = 0;
            	int vlanTag = 0;
            	try{
            		vlanTag = Integer.parseInt(vlanTagArray[i]);
                }catch (Exception e){
                	vlanTag = -1;
                }
            	try{
            		vlan = Integer.parseInt(vlanArray[i]);
            	}catch (Exception e){
            		vlan = -1;
            	}

                // Each VSM is checked and configured separately. A failure is added to the outcome
                // text and the loop moves on to the next id.
                OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
                if (statusResult.getStatus() == 200) {
                    System.out.println("【getVsmStatus success】requestId ="+ requestId);
                    VsmStatusResult vsmStatusResult = statusResult.getResult();
                    if (vsmStatusResult.getStatus().equals("ok")) {
                        // 配置VSM网络
                    	OpsApiResult<Void> configVsmNetworkResult = hsmOpsApi.configVsmNetwork(requestId, vsmId, ip, mask,
                                gateway, ip6, ip6hlen, gateway6, ipFlg);
                        if (configVsmNetworkResult.getStatus() == 200) {
                            System.out.println("【configVsmNetwork success】requestId ="+ requestId);
                        } else {
                            System.err.println("【configVsmNetwork fail 】"+ configVsmNetworkResult.getExtMessage() +"requestId ="+ requestId);
                            if (outcome.equals("success")) {
                                // The outcome is HTML joined by "<br/>", so each id is escaped
                                // before it is put into the text.
                                outcome = HtmlUtils.htmlEscape(vsmId) + "网络配置失败";
                            } else {
                                outcome += "<br/>" + HtmlUtils.htmlEscape(vsmId) + "网络配置失败";
                            }
                        }
                        // After an SVSM entry, the loop waits 5 seconds before the next VSM,
                        // whether or not its configuration succeeded. A typeArray shorter than the
                        // id list throws here, and the batch ends as "fail".
                        if(typeArray[i].equals("SVSM")){
                        	Thread.sleep(5000);
                        }
                    } else {
                        System.out.println(vsmId + ":已关机");
                        if (outcome.equals("success")) {
                            outcome = HtmlUtils.htmlEscape(vsmId) + "已关机";
                        } else {
                            outcome += "<br/>" + HtmlUtils.htmlEscape(vsmId) + "已关机";
                        }
                    }
                } else {
                    System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId =" + requestId);
                    if (outcome.equals("success")) {
                        outcome = HtmlUtils.htmlEscape(vsmId) + "无法获取状态";
                    } else {
                        outcome += "<br/>" + HtmlUtils.htmlEscape(vsmId) + "无法获取状态";
                    }
                }
            }
        }catch (Exception e){
            // Any exception replaces the messages collected so far with a plain "fail".
            System.out.println(System.currentTimeMillis());
            System.out.println("方法异常" + e.getMessage());
			outcome = "fail";
		}finally {
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				// An error while closing or returning the connection also turns the result into
				// "fail". Because this handler returns after finally, the assignment takes effect
				// without a return inside finally.
				outcome = "fail";
        	}
		}
        System.out.println("-------------------------end---------------------------------");
        return outcome;
    }


    // 跳转到批量配置Token页面
    @ResponseBody
    @RequestMapping("/tokenView.html")
    public ModelAndView tokenView(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                  HttpSession session,String vsmIds) {

        System.out.println("-------------------------跳转到批量配置Token页面---------------------------------");
        System.out.println("-------------------------start---------------------------------");

        // No device call is made here. The ids are only split and passed to vsm/vsmTokenEdit. A
        // null vsmIds throws, and with no catch the exception leaves the handler.
        String[] vsmidArray = vsmIds.split(",");
        result.put("vsmidArray", vsmidArray);

        ModelAndView view = new ModelAndView();
        view.setViewName("vsm/vsmTokenEdit");
        view.addAllObjects(result);

        System.out.println("-------------------------end---------------------------------");

        return view;
    }

    // 修改Token
    @ResponseBody
    @RequestMapping("/tokenEdit.html")
    public String tokenEdit(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                            HttpSession session, String vsmIds, String token) {

        System.out.println("-------------------------修改Token---------------------------------");
        System.out.println("-------------------------start---------------------------------");
        // Refused with "operation" while another guarded handler runs. Otherwise the flag is held
        // until finally.
        if (execute != 0) {
            return "operation";
        }
        execute = 1;
        // The outcome text is built as in networkBatch: "success" if nothing went wrong, otherwise
        // messages with escaped ids joined by "<br/>".
        String outcome = "success";
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        return "operation";

                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    return "fail";
                }
            }
            // Every listed VSM gets the same token, one after another, and an error on one VSM
            // does not stop the others.
            String[] vsmidArray = vsmIds.split(",");

            for (int i = 0; i < vsmidArray.length; i++) {
                String vsmid = vsmidArray[i];

                OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmid);
                if (statusResult.getStatus() == 200) {
                    System.out.println("【getVsmStatus success】requestId ="+ requestId);
                    VsmStatusResult vsmStatusResult = statusResult.getResult();
                    if (vsmStatusResult.getStatus().equals("ok")) {
                    	// The token is sent only when the VSM reports exactly "ok". Otherwise the
                    	// "已关机" message is added for that id.
                    	OpsApiResult<Void> configVsmTokenResult = hsmOpsApi.configVsmToken(requestId, vsmid, token);
                        if (configVsmTokenResult.getStatus() == 200) {
                            System.out.println("【configVsmToken success】requestId ="+ requestId);
                        } else {
                            System.err.println("【configVsmToken fail 】"+ configVsmTokenResult.getExtMessage() +"requestId ="+ requestId);
                            if (outcome.equals("success")) {
                                outcome = HtmlUtils.htmlEscape(vsmid) + "token修改失败";
                            } else {
                                outcome += "<br/>" + HtmlUtils.htmlEscape(vsmid) + "token修改失败";
                            }
                        }
                    } else {
                        System.out.println(vsmid + "已关机");
                        if (outcome.equals("success")) {
                            outcome = HtmlUtils.htmlEscape(vsmid) + "已关机";
                        } else {
                            outcome += "<br/>" + HtmlUtils.htmlEscape(vsmid) + "已关机";
                        }
                    }
                } else {
                    System.err.println("【getVsmStatus fail 】" + statusResult.getExtMessage() + "requestId =" + requestId);
                    if (outcome.equals("success")) {
                        outcome = HtmlUtils.htmlEscape(vsmid) + "无法获取状态";
                    } else {
                        outcome += "<br/>" + HtmlUtils.htmlEscape(vsmid) + "无法获取状态";
                    }
                }
            }
        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			// An exception discards the per-VSM messages and answers only "fail".
			outcome = "fail";
		}finally {
			execute = 0;
			try {
				hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
        	} catch (Exception e) {
        		System.out.println("关闭异常" + e.getMessage());
				outcome = "fail";
        	}
		}
        System.out.println("--------------------------end----------------------------------");
        return outcome;
    }

    // 下载log (获取log链接)
    @ResponseBody
    @RequestMapping("/getLogVsm.html")
    public String logVsm(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                         HttpSession session,
                         String vsmId) {
        System.out.println("-------------------------下载log---------------------------------");
        // Reads the flag without setting it. The answer is either a log URL or one of the words
        // "operation", "fail" or "status", and the caller has to tell them apart.
        if (execute != 0) {

            return "operation";
        }
        String logUrl = null;
        HsmOpsApi hsmOpsApi = null;
        try {
        	hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
            hsmOpsApi.connect();

            String requestId = UUID.randomUUID().toString();
            System.out.println("requestId= " + requestId);
            // Same task gate as the other action handlers.
            if (!result_requestid.equals("")) {
                OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                        result_requestid);
                if (taskStatusResult.getStatus() == 200) {
                    System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                    TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                    JSONObject jsonObj = (JSONObject) JSON.toJSON(timeConsumingTaskStatus);
                    if (jsonObj.getString("status").equals("handling")) {
                        logUrl = "operation";
                        return logUrl;
                    } else {
                        result_requestid = "";
                    }
                } else {
                    System.err.println("getTimeConsumingTaskStatus fail ："
                            + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                    result_requestid = "";
                    logUrl = "fail";
                    return logUrl;
                }
            }
            // A log is requested only from a VSM whose status is exactly "ok". Any other status
            // answers "status".
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId, vsmId);
            if (statusResult.getStatus() == 200) {
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                if (vsmStatusResult.getStatus().equals("ok")) {
                    // 下载log
                    OpsApiResult<Void> getVsmLogInfoResult = hsmOpsApi.getVsmLogInfo(requestId, vsmId);
                    if (getVsmLogInfoResult.getStatus() == 200) {
                        // The log task id is tracked once the device has taken the request, so
                        // later operations query this task first.
                        result_requestid = requestId;
                        System.out.println("【getVsmLogInfo success】requestId =" + requestId);
                        // 轮询任务状态，直到成功或失败
                        while (true) {
                            // The loop polls every 0.5 seconds and stops only on "fail", "success"
                            // or a failed query. Any other status, such as "handling", keeps it
                            // waiting, and no round limit is set.
                            Thread.sleep(500);
                            OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(requestId,
                                    requestId);
                            if (taskStatusResult.getStatus() == 200) {
                                System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                                TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                                // The task status is turned into a JSONObject so that the nested
                                // "result" object can be read by name.
                                JSONObject jsonObj = JSON.parseObject(JSONObject.toJSONString(timeConsumingTaskStatus));
                                if (jsonObj.getString("status").equals("fail")) {
                                    logUrl = "fail";
                                    break;
                                } else if (jsonObj.getString("status").equals("success")) {
                                    System.out.println(jsonObj.getJSONObject("result").getString("url"));
                                    // On "success" the URL comes from result.url and becomes the
                                    // response body.
                                    logUrl = jsonObj.getJSONObject("result").getString("url");
                                    break;
                                }
                            } else {
                                System.err.println("getTimeConsumingTaskStatus fail ："
                                        + taskStatusResult.getExtMessage() + "requestId =" + requestId);
                                logUrl = "fail";
                                break;
                            }
                        }
                    } else {
                        System.err.println("getVsmLogInfo fail ："
                                + getVsmLogInfoResult.getExtMessage() + "requestId =" + requestId);
                        logUrl = "fail";
                        return logUrl;
                    }
                } else {
                    logUrl = "status";
                    return logUrl;
                }
            } else {
                System.err.println("getVsmStatus fail :" + statusResult.getExtMessage() + "requestId =" + requestId);
                logUrl = "fail";
                return logUrl;
            }
            // Reached after the polling loop with either the URL or "fail".
            return logUrl;

        } catch (Exception e) {
        	System.out.println("方法异常" + e.getMessage());
			logUrl = "fail";
			return logUrl;
		}finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
            	System.out.println("关闭异常" + e.getMessage());
            	// A return inside finally replaces an already obtained URL with "fail" when
            	// closing or returning the connection throws.
            	logUrl = "fail";
            	return logUrl;
            }
		}
    }

    //VSM监控信息
    @ResponseBody
    @RequestMapping("/toVsmMonitorInfoResult.html")
    public ModelAndView toVsmMonitorInfoResult(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                               HttpSession session){

        // Opens the monitor page preset to the first VSM on the device.
        String requestId = UUID.randomUUID().toString();
        // An exception from connect or the list call leaves the page without a VSM, and finally
        // still closes the connection and returns it to the pool.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        try {
            // 建立连接  connect
            hsmOpsApi.connect();
            // 调用getVsmList接口 查询所有VSM信息
            OpsApiResult<VsmListResult> getVsmListResult = hsmOpsApi.getVsmList(requestId);
            System.out.println("【getVsmList success】 requestId =" + requestId );
            VsmListResult vsmList = getVsmListResult.getResult();
            String[] vsmIdList = vsmList.getVsmidList();
            // Only the first id is used. It is upper-cased before it goes into the model as vsmid.
            // For example, "vsm01" becomes "VSM01".
            String vsmid = vsmIdList[0];
            vsmid = vsmid.toUpperCase();
            result.put("vsmid",vsmid);
            System.out.println("vsmid===" + vsmid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                System.out.println("关闭异常" + e.getMessage());
            }
        }
        // The view is built after finally, so it is returned even when the device calls failed.
        ModelAndView view = new ModelAndView();
        view.setViewName("vsm/vsmMonitorInfo");
        view.addAllObjects(result);
        return view;
    }

    /**
     * Fills vsm/vsmMonitorInfo for one VSM with its type and the monitor values uuid, version,
     * status, ip, token, cpuused and memused.
     */
    @ResponseBody
    @RequestMapping("/getVsmMonitorInfo")
    public ModelAndView getVsmMonitorInfo(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                          HttpSession session, @RequestParam(value = "vsmid",required = false)String vsmid) {

        ModelAndView view = new ModelAndView();
        view.setViewName("vsm/vsmMonitorInfo");
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        try {
            // 建立连接  connect
            hsmOpsApi.connect();
            String requestId = UUID.randomUUID().toString();
            System.out.println("获取vsm监控信息");
            //VSM类型
            Integer vsmType = 1;
            //1.调用getVsmInfo 获取VSM信息，检测VSM类型
            OpsApiResult<VsmInfoResult> getVsmResult = hsmOpsApi.getVsmInfo(requestId, vsmid);
            if (getVsmResult.getStatus() == 200) {
                System.out.println("【getVsmInfo success】requestId =" + requestId);
                VsmInfoResult vsmInfoResult = getVsmResult.getResult();
                String vsmInfo = JSONObject.toJSONString(vsmInfoResult);
                System.out.println(vsmInfo);
                System.out.println(JSONObject.toJSONString(getVsmResult));
                // "type" is added only when the info lookup succeeds. The monitor lookup runs
                // either way.
                result.put("type",vsmInfoResult.getType());
            } else {
                System.err.println("getVsmInfo fail :" + getVsmResult.getExtMessage() + "requestId =" + requestId);
            }

            //2.调用getMonitor接口，获取vsm详情
            OpsApiResult<Void> monitorResult = hsmOpsApi.getMonitor(requestId,vsmType,vsmid);
            if(monitorResult.getStatus() == 200) {
                System.out.println("【getVsmMonitorInfo success】 requestId =" + requestId);
                // The monitor data arrives in the message text as JSON whose "vsm" field is itself
                // a JSON string. It is therefore parsed twice: once for the outer object and once
                // for the inner string.
                String vsm = monitorResult.getMessage();
                JSONObject extensions = JSONObject.parseObject(vsm);
                String vsms = extensions.getString("vsm");
                JSONObject extension = JSONObject.parseObject(vsms);
                result.put("uuid",extension.getString("uuid"));
                result.put("version",extension.getString("version"));
                result.put("status",extension.getString("status"));
                result.put("ip",extension.getString("ip"));
                result.put("token",extension.getString("token"));
                result.put("cpuused",extension.getString("cpuused"));
                result.put("memused",extension.getString("memused"));
                // vsmid is put into the model only when the monitor call succeeds. Without it, the
                // page has no vsmid.
                result.put("vsmid",vsmid);
                System.out.println("vsms===" + vsms);
                System.out.println("VsmMonitorInforesult=====" + monitorResult.getMessage());
            }else {
                System.err.println("getVsmMonitorInfo fail :" + monitorResult.getExtMessage() + "  requestId ="+ requestId);
            }
            // The model is copied into the view only when nothing above threw. The view itself is
            // returned either way.
            view.addAllObjects(result);

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
            	System.out.println("关闭异常" + e.getMessage());
            }
        }
        return view;

    }

    /**
     * Renders the vsm/vsmLog page only, with no device access.
     */
    @ResponseBody
    @RequestMapping("/getVsmLog.html")
    public ModelAndView getVsmLog(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result,
                                          HttpSession session) {

        ModelAndView view = new ModelAndView();
        view.setViewName("vsm/vsmLog");
        return view;

    }


    //获取CPU
    @ResponseBody
    @RequestMapping("getCPU")
    public String getCPU(HttpServletRequest request,HttpServletResponse response,Map<String,Object> result,HttpSession session,
                         @RequestParam(value = "vsmid",required = false) String vsmid){

        // Returns one VSM's CPU usage as bare text for polling, using the same monitor call and
        // type 1 as getVsmMonitorInfo.
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取vsm监控CPU信息");
        // An exception from connect or the monitor call still closes the connection and returns it
        // to the pool in finally.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        String cpu = "";
        try {
            // There is no catch here. An exception from connecting, parsing or trimming leaves the
            // method after finally has closed and returned the connection.
            hsmOpsApi.connect();
            //VSM类型
            Integer vsmType = 1;
            OpsApiResult<Void> monitorResult = hsmOpsApi.getMonitor(requestId,vsmType,vsmid);
            if(monitorResult.getStatus() == 200) {
                System.out.println("【getVsmMonitorInfo success】 requestId =" + requestId);
                String vsm = monitorResult.getMessage();
                JSONObject extensions = JSONObject.parseObject(vsm);
                String vsms = extensions.getString("vsm");
                JSONObject extension = JSONObject.parseObject(vsms);
                cpu = extension.getString("cpuused");
                // 去掉末尾的单位字符
                cpu = cpu.substring(0,cpu.length() - 1);
                System.out.println("cpu===" + cpu);
                System.out.println("VsmMonitorInforesult=====" + monitorResult.getMessage());
            }else {
                // A non-200 monitor answer is reported as "0" rather than as an error word.
                cpu = "0";
                System.err.println("getVsmMonitorInfo fail :" + monitorResult.getExtMessage() + "  requestId ="+ requestId);
            }
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cpu;
    }

    //获取内存
    @ResponseBody
    @RequestMapping("getMemory")
    public String getMemory(HttpServletRequest request, HttpServletResponse response, Map<String,Object> result, HttpSession session,
                            @RequestParam(value = "vsmid",required = false) String vsmid){

        // Returns one VSM's memory usage as bare text, using the same steps and the same error
        // handling as getCPU.
        String requestId = UUID.randomUUID().toString();
        System.out.println("获取vsm监控内存信息");
        // An exception from connect or the monitor call still closes the connection and returns it
        // to the pool in finally.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        String memory = "";
        try {
            hsmOpsApi.connect();
            //VSM类型
            Integer vsmType = 1;
            OpsApiResult<Void> monitorResult = hsmOpsApi.getMonitor(requestId,vsmType,vsmid);
            if(monitorResult.getStatus() == 200) {
                System.out.println("【getVsmMonitorInfo success】 requestId =" + requestId);
                String vsm = monitorResult.getMessage();
                JSONObject extensions = JSONObject.parseObject(vsm);
                String vsms = extensions.getString("vsm");
                JSONObject extension = JSONObject.parseObject(vsms);
                memory = extension.getString("memused");
                // 去掉末尾的单位字符
                memory = memory.substring(0,memory.length() - 1);
                System.out.println("memory===" + memory);
                System.out.println("VsmMonitorInforesult=====" + monitorResult.getMessage());
            }else {
                // A non-200 monitor answer is reported as "0".
                memory = "0";
                System.err.println("getVsmMonitorInfo fail :" + monitorResult.getExtMessage() + "  requestId ="+ requestId);
            }
        } finally {
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memory;
    }
}
