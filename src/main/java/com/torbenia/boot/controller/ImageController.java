/*
 * Handles web requests that import and export VSM data images on an HSM, plus a generic file
 * upload. Each VSM handler borrows an HsmOpsApi from the shared pool for the host named by the
 * session's hsmIp attribute, connects it, makes its calls and hands it back to the pool. Import
 * saves the uploaded image in a temporary directory, pushes it with a curl subprocess to an upload
 * address the HSM supplies, then starts the import if the VSM reports ok. Export checks the VSM,
 * starts the export, waits, then reads the task once for a download url and sign. Both add the
 * started operation to the inherited taskList and answer with a plain status string.
 */
package com.torbenia.boot.controller;

import com.alibaba.fastjson.JSONObject;
import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.common.FileUploadAddrAndVerificationCode;
import com.torbenia.api.result.common.TimeConsumingTaskStatus;
import com.torbenia.api.result.vsm.VsmStatusResult;
import com.torbenia.boot.pojo.LongTermTaskInfo;
import com.torbenia.boot.util.ConfigPath;
import com.torbenia.boot.util.DateUtil;
import com.torbenia.boot.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * VSM管理的相关请求提交接口
 */
@Controller
@RequestMapping(value="/image")
public class ImageController extends BaseController {

    @RequestMapping(value = "/toImport.html")
    @ResponseBody
    public ModelAndView toImport( HttpServletRequest request, HttpServletResponse response,
                            Map<String, Object> result, HttpSession session) {
        ModelAndView view = new ModelAndView();
        view.setViewName("image/importVsmImage");
        // Spring MVC resolves the Map parameter to the request model, so addAllObjects hands its
        // entries on to the image/importVsmImage view.
        view.addAllObjects(result);
        return view;
    }

    /**
     * Returns "success" only when the upload address was obtained, curl exited with 0, no
     * exception occurred, the VSM status is ok in any letter case and the import call answered
     * 200; every other path returns "fail". hsmOpsApiPool is used without a null check, so
     * newHsmOpsApiPool must have run before this handler.
     */
    @ResponseBody
    @RequestMapping(value = "importVsmImage")
    public String importVsmImage(HttpServletRequest request, HttpServletResponse response,
                                 Map<String, Object> result, HttpSession session,
                                 @RequestParam(value = "vsmid", required = false) String vsmid,
                                 @RequestParam(value = "sign", required = false) String sign,
                                 @RequestParam(value = "format", required = false) int format,
                                 @RequestParam(value = "authFile", required = false) MultipartFile certFile) {

        // The same id is sent again as the Requestid header of the upload, together with the
        // identify code the HSM returned for this request.
        String requestId = UUID.randomUUID().toString();
        String fileName =certFile.getOriginalFilename();
        String status = "success";
        System.out.println("导入VSM数据影像");

        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String)session.getAttribute("hsmIp")) ;
        hsmOpsApi.connect();

        String url = "";
        String identify = "";
        // 获取上传文件地址和校验码
        OpsApiResult<FileUploadAddrAndVerificationCode> uploadUrlResult = hsmOpsApi.getUploadUrlAndIdentify(requestId);
        // On failure url and identify stay empty and status becomes fail; the upload is still
        // attempted, but the import at the end is skipped because status is no longer success.
        if (uploadUrlResult.getStatus() == 200) {
            System.out.println("【getFileUploadAddrAndVerificationCode success】requestId ="+
                    requestId);
            FileUploadAddrAndVerificationCode fileUploadAddrAndVerificationCode = uploadUrlResult.getResult();
            System.out.println("url:" + fileUploadAddrAndVerificationCode.getUrl());
            System.out.println("identify:" + fileUploadAddrAndVerificationCode.getIdentify());
            url = fileUploadAddrAndVerificationCode.getUrl();
            identify = fileUploadAddrAndVerificationCode.getIdentify();
            System.out.println(JSONObject.toJSONString(uploadUrlResult));
        } else {
            System.err.println("getFileUploadAddrAndVerificationCode fail :"
                    + uploadUrlResult.getExtMessage() + "requestId ="+
                    requestId);
            status = "fail";
        }
        try {
            // 创建一个临时文件夹
            String tempDir="D:\\upgrade\\";
            // Any OS name not starting with Windows switches to /tmp/upgrade/; a missing os.name
            // keeps the Windows path.
            String os = System.getProperty("os.name");
            if (os != null && !os.startsWith("Windows")) {
                tempDir="/tmp/upgrade/";
            }
            File file = new File(tempDir);
            if (!file.exists()) {
                // mkdir creates only the last directory level; if it fails, opening the output
                // file below throws and the catch sets fail.
                file.mkdir();
            }
            //保存影像文件用于发送POST请求
            InputStream fis = certFile.getInputStream();
            // The whole upload is held in memory before it is written to disk.
            byte[] buffer = StreamUtils.copyToByteArray(fis);
            fis.close();

            // Only the last path segment of the client's file name is kept, and checkInside
            // rejects a name such as ".." whose canonical parent is not tempDir; its IOException
            // lands in the catch and yields fail.
            File files = new File(tempDir + baseName(fileName));
            checkInside(file, files);
            FileOutputStream output = new FileOutputStream(files);
            output.write(buffer);
            output.flush();
            output.close();
            StringBuffer cmdbf = new StringBuffer();

            // In curl's -F syntax, file=@path posts the saved file as a multipart form field read
            // from that absolute path.
            String cmdFile = "file=@" + files.getAbsolutePath();
            String cmdRequestId = "Requestid:" + requestId;
            String cmdIdentify = "Identify:" + identify;
            String cmdType = "Type:IM";
            // A missing vsmid throws NullPointerException here, which the catch turns into fail.
            String cmdDev = "Dev:" + vsmid.toUpperCase();
            String cmdCurl = "curl -F ";
            String cmdHeader = " -H ";

            String shell = cmdCurl + '"' + cmdFile + '"' + cmdHeader + '"' + cmdRequestId + '"' +
                    cmdHeader +'"' + cmdIdentify + '"' + cmdHeader +'"' + cmdType + '"' + cmdHeader +
                    '"' + cmdDev + '"' + ' ' + '"' + url + '"';
            // 使用curl -F 命令进行文件上传
            System.out.println(shell);
            cmdbf.append(shell);
            System.out.println(cmdbf.toString());
            // 参数逐个传递，避免文件名或设备号中的空格被拆成额外的curl参数
            String[] cmdArgs = {"curl", "-F", cmdFile, "-H", cmdRequestId, "-H", cmdIdentify,
                    "-H", cmdType, "-H", cmdDev, url};
            // Runs curl with tempDir as its working directory and the inherited environment (null
            // envp).
            Process ps = Runtime.getRuntime().exec(cmdArgs,null,new File(tempDir));
            InputStream errorStream = ps.getErrorStream();
            InputStreamReader inputStreamReader = new InputStreamReader(errorStream);
            BufferedReader br = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line;
            // curl writes its progress meter and errors to standard error; reading that stream to
            // the end before waitFor keeps the child from blocking on a full pipe, and echoes each
            // line to the console.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
                System.out.println(line);
            }
            br.close();
            ps.getInputStream().close();
            ps.getOutputStream().close();
            // curl exits with a non-zero code when the upload did not go through
            if (ps.waitFor() != 0) {
                status = "fail";
            }
            //删除文件
            FileUtil.deleteFile(file);
        } catch (Exception e) {
            status = "fail";
            e.printStackTrace();
        }
        // Starting from an empty string means a failed status query simply fails the ok test below
        // instead of throwing.
        String vsmStatusValue = "";
        // Each HSM call gets its own random UUID as request id.
        String statusRequestId = UUID.randomUUID().toString();
        // 查询VSM状态
        OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(statusRequestId,
                vsmid);
        if (statusResult.getStatus() == 200) {
            System.out.println("【getVsmStatus success】requestId =" + statusRequestId);
            VsmStatusResult vsmStatusResult = statusResult.getResult();
            System.out.println("status:" + vsmStatusResult.getStatus());
            System.out.println(JSONObject.toJSONString(statusResult));
            vsmStatusValue = vsmStatusResult.getStatus();
        } else {
            System.err.println("getVsmStatus fail :"
                    + statusResult.getExtMessage() + "requestId =" + statusRequestId);
        }
        // The status query runs whether or not the upload worked; both conditions must hold before
        // the import is started.
        if (vsmStatusValue.equalsIgnoreCase ("ok") && status.equalsIgnoreCase ("success")) {
            String importRequestId = UUID.randomUUID().toString();
            OpsApiResult<Void> resultImport = hsmOpsApi.importVsmImage(importRequestId, vsmid,
                    sign, format);
            // The task is recorded under importRequestId before the answer is checked, so it
            // enters taskList even when the import call did not return 200.
            LongTermTaskInfo task = new LongTermTaskInfo();
            task.setRequestId(importRequestId);
            task.setTaskName("导入影像");
            task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
            taskList.add(task);
            // 导入VSM镜像
            if (resultImport.getStatus() == 200) {
                System.out.println("【importVsmImage success】requestId =" + importRequestId);
            } else {
                System.err.println("importVsmImage fail ："+ resultImport.getExtMessage()
                        + "requestId =" + importRequestId);
                status = "fail";
            }
        } else {
            status = "fail";
        }
        try {
            // The client is closed and then handed back to the pool under the same hsmIp key it
            // was borrowed with.
            hsmOpsApi.close();
            hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String)session.getAttribute("hsmIp"));
        }catch (IOException e){
            e.printStackTrace();
        }
        return status;
    }

    @RequestMapping(value = "/toExport.html")
    @ResponseBody
    public ModelAndView toExport( HttpServletRequest request, HttpServletResponse response,
                                  Map<String, Object> result, HttpSession session) {
        ModelAndView view = new ModelAndView();
        view.setViewName("image/exportVsmImage");
        // Renders image/exportVsmImage with the request model's entries.
        view.addAllObjects(result);
        return view;
    }

    /**
     * Returns a comma-separated string: "statusFail," when the first status query fails, "status,"
     * when the VSM is not ok, otherwise "success" or "fail", followed by ",url,sign" when the task
     * status already holds a result, for example "success,U,S" for url U and sign S.
     */
    @RequestMapping(value = "/exportVsmImage")
    @ResponseBody
    public String exportVsmImage(HttpServletRequest request, HttpServletResponse response,
                                 Map<String, Object> result, HttpSession session,
                                 @RequestParam(value = "vsmid", required = false) String vsmid,
                                 @RequestParam(value = "format", required = false) Integer format) {

        String status = "success";
        String requestId = UUID.randomUUID().toString();
        System.out.println("导出VSM数据影像");

        HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String)session.getAttribute("hsmIp")) ;
        hsmOpsApi.connect();

        // 查询VSM状态
        OpsApiResult<VsmStatusResult> firstStatusResult = hsmOpsApi.getVsmStatus(requestId,
                vsmid);
        if (firstStatusResult.getStatus() == 200) {
            VsmStatusResult vsmStatusResult1 = firstStatusResult.getResult();
            // This first check compares case-sensitively with "ok", while the later checks use
            // equalsIgnoreCase; on this early exit the client goes back to the pool without
            // close().
            if (!vsmStatusResult1.getStatus ().equals("ok")){
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String)session.getAttribute("hsmIp"));
                return "status" + ",";
            }
            // This fresh id serves the second status query and is then reused as the export's
            // request id, which getTaskStatus later looks up.
            requestId = UUID.randomUUID().toString();
            String vsmStatusValue = "";

            // 查询VSM状态
            OpsApiResult<VsmStatusResult> statusResult = hsmOpsApi.getVsmStatus(requestId,
                    vsmid);
            if (statusResult.getStatus() == 200) {
                System.out.println("【getVsmStatus success】requestId =" + requestId);
                VsmStatusResult vsmStatusResult = statusResult.getResult();
                System.out.println("status:" + vsmStatusResult.getStatus());
                System.out.println(JSONObject.toJSONString(statusResult));
                vsmStatusValue = vsmStatusResult.getStatus();
            } else {
                System.err.println("getVsmStatus fail :"
                        + statusResult.getExtMessage() + "requestId =" + requestId);
            }
            // If the second check is not ok the export is not started and status stays success,
            // yet the wait and task query below still run with this id.
            if (vsmStatusValue.equalsIgnoreCase("ok")) {
                OpsApiResult<Void> resultExport = hsmOpsApi.exportVsmImage(requestId, vsmid,
                        format);
                LongTermTaskInfo task = new LongTermTaskInfo();

                task.setRequestId(requestId);
                task.setTaskName("导出影像");
                task.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
                if (taskList == null) {
                    taskList = new ArrayList<>();
                }
                taskList.add(task);
                // 导出VSM镜像
                if (resultExport.getStatus() == 200) {
                    System.out.println("【exportVsmImage success】requestId =" + requestId);
                } else {
                    System.err.println("exportVsmImage fail ："
                            + resultExport.getExtMessage() + "requestId =" + requestId);
                    status = "fail";
                }
            }
            String taskRequestId = UUID.randomUUID().toString();
            try {
                // A fixed five-second pause lets the export progress before its status is read,
                // and it is read only once, with no retry.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 查询异步导出结果
            OpsApiResult<TimeConsumingTaskStatus> taskStatusResult = hsmOpsApi.getTaskStatus(
                    taskRequestId, requestId);
            // taskRequestId identifies this query itself, while requestId names the export whose
            // state is asked for.
            if (taskStatusResult.getStatus() == 200) {
                System.out.println("【getTimeConsumingTaskStatus success】requestId =" + requestId);
                TimeConsumingTaskStatus timeConsumingTaskStatus = taskStatusResult.getResult();
                // The result object is turned into JSON with fastjson and parsed back, so its
                // result field can be read as a JSON string and parsed again for url and sign.
                String timeConsumingTaskStatusInfo = JSONObject.toJSONString(timeConsumingTaskStatus);
                System.out.println(timeConsumingTaskStatusInfo);
                JSONObject extensions = JSONObject.parseObject(timeConsumingTaskStatusInfo);
                String resultJson = extensions.getString("result");
                JSONObject urls = JSONObject.parseObject(resultJson);
                // An export still running has no result yet: the answer then carries no url or sign.
                if (urls != null) {
                    String url = urls.getString("url");
                    String sign = urls.getString("sign");
                    System.out.println("url===" + url);
                    // A url or sign absent from the result is appended as the text null, for
                    // example "success,null,S".
                    status = status + "," + url + "," + sign;
                }
            } else {
                System.err.println("getTimeConsumingTaskStatus fail ："
                        + taskStatusResult.getExtMessage() + "requestId =" + requestId);
            }
            try {
                hsmOpsApi.close();
                hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String)session.getAttribute("hsmIp"));
            }catch (IOException e){
                e.printStackTrace();
            }
            return status;
        } else {
            System.err.println("getVsmStatus fail :"
                    + firstStatusResult.getExtMessage() + "requestId =" + requestId);
            // The failed first query also returns the client to the pool without closing it,
            // answering "statusFail,".
            hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi,(String)session.getAttribute("hsmIp"));
            return "statusFail"+ ",";
        }
    }

    /**
     * Sends the sign parameter straight back as a download named exportSign.txt; nothing is looked
     * up, and getBytes() encodes it with the platform default charset.
     */
    @RequestMapping(value = "downLoadSign")
    public void downLoadSign(HttpServletRequest request, HttpServletResponse response,
                             Map<String, Object> result, HttpSession session,
                             @RequestParam(value = "sign", required = true) String sign) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(sign);
            OutputStream os = response.getOutputStream();
            // reset() clears headers and buffered data set so far, leaving the disposition and
            // type headers below as the ones this method sets.
            response.reset();
            response.setHeader("content-disposition", "attachment; filename=exportSign.txt");
            response.addHeader("Content-Type","text/html,charset=utf-8");

            os.write(sb.toString().getBytes());
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*************文件上传
     **********************************************************/
    @RequestMapping(value = "/toUpLoadImgFile.html")
    @ResponseBody
    public ModelAndView toUpLoadImgFile(HttpServletRequest request, HttpServletResponse response, Map<String, Object> result, HttpSession session) {
        ModelAndView view = new ModelAndView();
        view.setViewName("image/test/TestHttpPostFile");
        // Renders the image/test/TestHttpPostFile page with the request model's entries.
        view.addAllObjects(result);
        return view;
    }

    /**
     * Saves an uploaded file and its info text under the application path from ConfigPath, then
     * writes a JSON reply with requestId, success and message to the response body in UTF-8.
     */
    @RequestMapping(value = "upLoadImgFile")
    public void upLoadImgFile(HttpServletRequest request, HttpServletResponse response,
            @RequestParam("file") MultipartFile file)
            throws IOException {
        String FILE_PATH = "";
        String sRequestID = request.getParameter("requestId");
        String info = request.getParameter("info");
        String sJson = null;
        try {
            // file is empty
            if (file.isEmpty()) {
                sJson = getJSONMessage("", false, "the File is empty err");
                response.getOutputStream().write(sJson.getBytes("UTF-8"));
                return;
            }
            // get name
            String fileName = file.getOriginalFilename();
            // Example: a client name dir/a:b+c.img becomes a:b+c.img after baseName, then abc.img
            // once ':' and '+' are removed.
            fileName = baseName(fileName);
            fileName = fileName.replace(":", "");
            fileName = fileName.replace("+", "");
            FILE_PATH = ConfigPath.getProAppPath();
            File dest = new File(FILE_PATH.concat(File.separator).concat(fileName));
            // The canonical parent of dest must be the application path itself, so only a plain
            // file name directly inside it is accepted.
            checkInside(new File(FILE_PATH.concat(File.separator)), dest);
            file.transferTo(dest);
            // The info parameter goes into a companion file named after the stored file plus .txt,
            // for example abc.img.txt.
            String infoFilePath = FILE_PATH.concat(File.separator).concat(fileName + ".txt");
            ConfigPath.writerFile(infoFilePath, info);
            System.out.println("#upload file succeed !");
            // On success the message field echoes info back to the caller.
            sJson = getJSONMessage(sRequestID, true, info);
        } catch (Exception e) {
            // Any failure, including checkInside's Invalid file name, answers success false with
            // the request's requestId.
            System.out.println("#get parameter is null err:");
            sJson = getJSONMessage(sRequestID, false, "upload file failed !");
            e.printStackTrace();
        }
        System.out.println("#################file end#############################");
        response.getOutputStream().write(sJson.getBytes("UTF-8"));
    }
    /**
     * Keeps the part after the last '/' or '\', so Unix and Windows client paths both shrink to a
     * bare name, e.g. C:\img\a.bin gives a.bin; with neither separator idx is -1 and substring(0)
     * returns the whole name.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(idx + 1);
    }

    /**
     * Resolves dest canonically and requires its parent to equal dir exactly: tempDir plus ".."
     * resolves to dir's own parent and throws, and a name reaching into a subdirectory of dir also
     * throws.
     */
    private static void checkInside(File dir, File dest) throws IOException {
        File parent = dest.getCanonicalFile().getParentFile();
        if (parent == null || !dir.getCanonicalFile().equals(parent)) {
            throw new IOException("Invalid file name");
        }
    }

    /**
     * Builds the three-field JSON reply of upLoadImgFile; message holds either the info text or an
     * error description.
     */
    private String getJSONMessage(String requestId, boolean flag, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("requestId", requestId);
            json.put("success", flag);
            json.put("message", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
