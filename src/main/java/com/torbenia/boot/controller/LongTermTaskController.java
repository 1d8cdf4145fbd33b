/*
 * Refreshes each long-running device task held in the inherited taskList by asking the device for
 * its status, then shows the list on the tasksList view. Every task object is updated in place
 * with an update flag, task status, vsm id and message. One borrowed connection serves the whole
 * loop and is closed and returned afterwards.
 */
package com.torbenia.boot.controller;

import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.common.TimeConsumingTaskStatus;
import com.torbenia.boot.pojo.LongTermTaskInfo;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/tasks")
public class LongTermTaskController extends BaseController {
    protected Logger log = Logger.getLogger(getClass());

    @RequestMapping(value = "/tasksList.html")
    @ResponseBody
    public ModelAndView tasksList(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {
        // One request id is shared by every getTaskStatus call in this loop.
        String requestId = UUID.randomUUID().toString();
        // This is borrowed before the try, so a failure here skips the finally block and
        // propagates.
        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
        try {
            hsmOpsApi.connect();
            if (taskList != null && taskList.size() > 0) {
                for (LongTermTaskInfo task : taskList) {
                    String taskId = task.getRequestId();
                    System.out.println("taskId：" + taskId);
                    OpsApiResult<TimeConsumingTaskStatus> status = hsmOpsApi.getTaskStatus(requestId, taskId);
                    // The top-level message wins when it is non-empty or when there is no result.
                    // Otherwise the result's own message is used; a blank message plus a result
                    // with "done" gives "done".
                    String returnMsg = (status.getMessage() != null && !status.getMessage().equals("")) || status.getResult() == null ? status.getMessage() : status.getResult().getMessage();

                    // On 200 the status, lower-cased vsm id and message are copied. Otherwise only
                    // "fail" and the message joined with the extended message are stored.
                    if (status.getStatus() == 200) {
                        task.setUpdateStatus("success");
                        task.setTaskStatus(status.getResult().getStatus());
                        task.setVsmId(status.getResult().getResult().getVsmid().toLowerCase());
                        task.setUpdateMsg(returnMsg);
                    } else {
                        task.setUpdateStatus("fail");
                        task.setUpdateMsg(returnMsg + "," + status.getExtMessage());
                    }
                }
            }
            // Only reached if the loop finished. An exception leaves "tasks" out of the view.
            result.put("tasks", taskList);
        } catch (Exception e) {
            System.out.println("方法异常:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Close and return always run, and any exception from them is only printed.
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
            } catch (Exception e) {
                System.out.println("方法异常" + e.getMessage());
            }
        }
        ModelAndView view = new ModelAndView();
        view.setViewName("tasks/tasksList");
        view.addAllObjects(result);
        return view;
    }
}
