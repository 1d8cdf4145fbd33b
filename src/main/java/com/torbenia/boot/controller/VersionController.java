/*
 * Serves the HSM and VSM upgrade pages and runs whole-package upgrades through an HsmOpsApi
 * borrowed from the pool by the session's "hsmIp" attribute. Each upgrade method asks the device
 * for an upload URL and identify token, saves the uploaded file under an OS-dependent upgrade
 * directory, and pushes it to that URL by running curl with request headers. It then checks the
 * device status and requests the upgrade with the given version and digest. A successful upgrade
 * request appends a LongTermTaskInfo to the inherited taskList. The caller receives the plain
 * string "success" or "fail".
 */
package com.torbenia.boot.controller;

import com.alibaba.fastjson.JSONObject;
import com.torbenia.api.HsmOpsApi;
import com.torbenia.api.result.OpsApiResult;
import com.torbenia.api.result.common.FileUploadAddrAndVerificationCode;
import com.torbenia.api.result.hsm.HsmStatusResult;
import com.torbenia.api.result.vsm.VsmStatusResult;
import com.torbenia.boot.pojo.LongTermTaskInfo;
import com.torbenia.boot.util.DateUtil;
import com.torbenia.boot.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

@Controller
@RequestMapping("/version")
public class VersionController extends BaseController {


	/**
	 * Renders the version/upgradeHsm view, copying every entry of the result map that Spring
	 * passes in into the model.
	 */
	@RequestMapping("/toUpgradeHsm.html")
	public @ResponseBody ModelAndView toUpgradeHsm(HttpServletRequest request, HttpServletResponse response,
			Map<String, Object> result, HttpSession session) {
		ModelAndView model = new ModelAndView();
		model.setViewName("version/upgradeHsm");
		model.addAllObjects(result);
		return model;
	}

	/**
	 * hsm 整包升级
	 */
	@RequestMapping("wholePackageUpgradeHsm")
	@ResponseBody
	public String wholePackageUpgradeHsm(HttpServletRequest request, HttpServletResponse response,
										 Map<String, Object> result, HttpSession session,
									 @RequestParam(value = "digest", required = false) String digest,
									 @RequestParam(value = "version", required = false) String version,
									 @RequestParam(value = "authFile", required = false) MultipartFile certFile) {
		// authFile is optional in the mapping, but the name is read from it before anything else,
		// so this method relies on a file being sent.
		String fileName = certFile.getOriginalFilename();
		// This first id tags the upload-URL request, the curl Requestid header and the long-term
		// task record.
		String requestId = UUID.randomUUID().toString();
		String status = "success";
		System.out.println("整包升级hsm");
		// The API object is keyed by the session's hsmIp and must be connected before any device
		// call below.
		HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
		hsmOpsApi.connect();
		String url = "";
		String identify = "";
		//升级
		OpsApiResult<FileUploadAddrAndVerificationCode> uploadUrlResult = hsmOpsApi.getUploadUrlAndIdentify(requestId);

		// Only status 200 continues; any other status gives the API back to the pool and returns
		// fail at once.
		if (uploadUrlResult.getStatus() == 200) {
			System.out.println("【getFileUploadAddrAndVerificationCode success】requestId =" + requestId);
			FileUploadAddrAndVerificationCode fileUploadAddrAndVerificationCode = uploadUrlResult.getResult();
			System.out.println("url:" + fileUploadAddrAndVerificationCode.getUrl());
			System.out.println("identify:" + fileUploadAddrAndVerificationCode.getIdentify());
			url = fileUploadAddrAndVerificationCode.getUrl();
			identify = fileUploadAddrAndVerificationCode.getIdentify();
			System.out.println(JSONObject.toJSONString(uploadUrlResult));
			// An os.name not starting with "Windows", such as "Linux", selects /tmp/upgrade/; a
			// missing os.name keeps the Windows path.
			String path = "D:\\upgrade\\";
			String systemName = System.getProperty("os.name");
			if (systemName != null && !systemName.startsWith("Windows")) {
				path = "/tmp/upgrade/";
			}
			File destFile = new File(path);
			if (!destFile.exists()) {
				// mkdir creates only the last directory level and its result is ignored; if the
				// directory still does not exist, writing the file throws and the catch below sets
				// fail.
				destFile.mkdir();
			}
			//保存上传的文件，然后执行curl命令
			try {
				InputStream in = certFile.getInputStream();
				byte[] buffer = StreamUtils.copyToByteArray(in); // 读取整个上传文件
				in.close();  // 关闭输入流
				// 只取文件名部分，防止路径穿越
				File files = new File(path + new File(String.valueOf(fileName)).getName());
				// With an original name such as "dir/pkg.bin", the line above yields pkg.bin
				// inside the upgrade directory; an existing file of that name is overwritten.
				FileOutputStream fos = new FileOutputStream(files); // 向目标文件中写入内容
				fos.write(buffer);

				//写入
				fos.flush();
				fos.close();

				// 执行命令行
				// 构建命令
				StringBuffer cmdbf = new StringBuffer();

				// "-F file=@path" makes curl send the saved file as a multipart form field named
				// file.
				String cmdFile = "file=@" + files.getAbsolutePath();
				String cmdRequestId = "Requestid:" + requestId;
				String cmdIdentify = "Identify:" + identify;
				String cmdType = "Type:UP";
				String cmdDev = "Dev:HSM";

				String cmdCurl = "curl -F ";
				String cmdHeader = " -H ";

				// This quoted form is only printed to the log; the process itself starts from
				// cmdArgs.
				String shell = cmdCurl + '"'  + cmdFile + '"' + cmdHeader + '"' +  cmdRequestId + '"' +  cmdHeader + '"' +  cmdIdentify + '"' + cmdHeader + '"' +   cmdType +  '"' + cmdHeader + '"' + cmdDev + '"' +" " + url;

				cmdbf.append(shell);
				System.out.println(cmdbf.toString());

				// 参数直接传给curl，不经过shell解析
				String[] cmdArgs = new String[]{"curl", "-F", cmdFile, "-H", cmdRequestId, "-H", cmdIdentify, "-H", cmdType, "-H", cmdDev, url};


				// 执行命令
				// Each array element reaches curl as one argument, so spaces or quotes in the file
				// path, identify or url are never split or interpreted.
				Process ps = Runtime.getRuntime().exec(cmdArgs);

				//接受错误流
				String line;
				// Reading stderr to its end before waitFor keeps curl from stalling on a full
				// error pipe and logs its messages.
				BufferedReader br = new BufferedReader(new InputStreamReader(ps.getErrorStream()));
				while ((line = br.readLine()) != null) {
					System.out.println(line);
				}
				br.close();
				// curl exits with a non-zero code when the upload did not go through
				if (ps.waitFor() != 0) {
					status = "fail";
				}

			} catch (Exception e) {
				// Any I/O or process error sets fail but does not return; the flow still queries
				// the device status, and the combined check below then refuses the upgrade.
				status = "fail";
				e.printStackTrace();
			}


			String status2 = "";
			String requestId2 = UUID.randomUUID().toString();
			// Each device call gets its own fresh UUID, so the status query uses requestId2 rather
			// than the upload id.
			OpsApiResult<HsmStatusResult> hsmStatus = hsmOpsApi.getHsmStatus(requestId2);
			// The upgrade is requested only if saving the file and running curl succeeded, and
			// the status query returned 200.
			if (hsmStatus.getStatus() == 200 && status.equalsIgnoreCase("success")) {
				System.out.println("【getHsmStatus success】requestId =" + requestId2);
				HsmStatusResult hsmStatusResult = hsmStatus.getResult();
				System.out.println("status:" + hsmStatusResult.getStatus());
				System.out.println(JSONObject.toJSONString(hsmStatus));
				status2 = hsmStatusResult.getStatus();

				String requestId3 = UUID.randomUUID().toString();
				// A device status other than "ok" (case-insensitive) skips the upgrade. Status
				// stays "success", and the directory is still deleted.
				if(status2.equalsIgnoreCase("ok") && status.equalsIgnoreCase("success")) {
					OpsApiResult<Void> resultHsm = hsmOpsApi.upgradeHsm(requestId3, version, digest);
					if (resultHsm.getStatus() == 200) {
						System.out.println("【wholePackageUpgradeHsm success】requestId =" + requestId3);

						//增加 长期 任务信息
						LongTermTaskInfo taskInfo = new LongTermTaskInfo();
						// The task record stores the upload request id, not requestId3 used for
						// the upgrade call.
						taskInfo.setRequestId(requestId);
						taskInfo.setTaskName("HSM升级");
						taskInfo.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
						// taskList is an inherited field created lazily here, so tasks accumulate
						// across requests handled by this controller.
						if (taskList == null) {
							taskList = new ArrayList<LongTermTaskInfo>();
						}
						taskList.add(taskInfo);
					} else  {
						status = "fail";
						System.err.println("wholePackageUpgradeHsm fail ："+ resultHsm.getExtMessage() + "requestId =" + requestId3);
						// This early return gives the API back to the pool without calling close
						// on it.
						hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
						return status;
					}
				}
				//删除上传的升级文件
				FileUtil.deleteFile(destFile);
			} else  {
				status = "fail";
				System.err.println("getHsmStatus fail :"+ hsmStatus.getExtMessage() + "requestId =" + requestId2);
				// Reached when the status query fails or the save or curl step set fail; the API
				// is returned to the pool without close.
				hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
				return status;
			}

		} else {
			status = "fail";
			System.err.println("getFileUploadAddrAndVerificationCode fail :"+ uploadUrlResult.getExtMessage() + "requestId =" + requestId);
			hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
			return status;
		}


		// On the normal path the API is closed before it returns to the pool; if close throws
		// IOException, returnHsmOpsApi is skipped and only the stack trace is printed.
		try {
			hsmOpsApi.close();
			hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * vsm 升级
	 */
	@RequestMapping("/toUpgradeVsm.html")
	public @ResponseBody ModelAndView toUpgradeVsm(HttpServletRequest request, HttpServletResponse response,
												   Map<String, Object> result, HttpSession session, @RequestParam(value = "vsmid", required = false) String vsmid) {

		// The VSM id is added to the model so the view can send it back with the upgrade request;
		// it is null when the parameter is absent.
		result.put("vsmid", vsmid);
		ModelAndView model = new ModelAndView();
		model.setViewName("version/upgradeVsm");
		model.addAllObjects(result);
		return model;
	}

	/**
	 * vsm 整包升级
	 */
	@RequestMapping("/wholePackageUpgradeVsm")
	@ResponseBody
	public String wholePackageUpgradeVsm(HttpServletRequest request, HttpServletResponse response,
								  Map<String, Object> result, HttpSession session, @RequestParam(value = "vsmid", required = false) String vsmid,
								  @RequestParam(value = "digest", required = false) String digest,
								  @RequestParam(value = "version", required = false) String version,
								  @RequestParam(value = "authFile", required = false) MultipartFile certFile) {
		// As in the HSM flow, authFile must be present because its name is read first.
		String fileName = certFile.getOriginalFilename();
		String requestId = UUID.randomUUID().toString();
		String status = "success";
		System.out.println("整包升级VSM：" + fileName);
		// The VSM upgrade goes through the same HSM-level API object, selected by the session's
		// hsmIp.
		HsmOpsApi hsmOpsApi = hsmOpsApiPool.getHsmOpsApi((String) session.getAttribute("hsmIp"));
		hsmOpsApi.connect();
		String url = "";
		String identify = "";
		//升级
		OpsApiResult<FileUploadAddrAndVerificationCode> uploadUrlResult = hsmOpsApi.getUploadUrlAndIdentify(requestId);
		// Unlike the HSM flow, a non-200 reply only marks fail. url and identify stay empty, and
		// the file is still saved and curl still runs. The final check then skips the upgrade.
		if (uploadUrlResult.getStatus() == 200) {
			System.out.println("【getFileUploadAddrAndVerificationCode success】requestId =" + requestId);
			FileUploadAddrAndVerificationCode fileUploadAddrAndVerificationCode = uploadUrlResult.getResult();
			System.out.println("url:" + fileUploadAddrAndVerificationCode.getUrl());
			System.out.println("identify:" + fileUploadAddrAndVerificationCode.getIdentify());
			url = fileUploadAddrAndVerificationCode.getUrl();
			identify = fileUploadAddrAndVerificationCode.getIdentify();
			System.out.println(JSONObject.toJSONString(uploadUrlResult));
		} else {
			System.err.println("getFileUploadAddrAndVerificationCode fail :"+ uploadUrlResult.getExtMessage() + "requestId =" + requestId);
			status = "fail";
		}

		// Same OS-based directory choice as the HSM upgrade: /tmp/upgrade/ unless os.name starts
		// with "Windows".
		String path = "D:\\upgrade\\";
		String systemName = System.getProperty("os.name");
		if (systemName != null && !systemName.startsWith("Windows")) {
			path = "/tmp/upgrade/";
		}
		File destFile = new File(path);
		if (!destFile.exists()) {
			destFile.mkdir();
		}

		//保存上传的文件，然后执行curl命令
		try {
			InputStream in = certFile.getInputStream();
			byte[] buffer = StreamUtils.copyToByteArray(in); // 读取整个上传文件
			in.close();  // 关闭输入流
			// 只取文件名部分，防止路径穿越
			File files = new File(path + new File(String.valueOf(fileName)).getName());
			FileOutputStream fos = new FileOutputStream(files); // 向目标文件中写入内容
			fos.write(buffer);

			//写入
			fos.flush();
			fos.close();

			// 执行命令行
			// 构建命令
			StringBuffer cmdbf = new StringBuffer();

			String cmdFile = "file=@" + files.getAbsolutePath();
			String cmdRequestId = "Requestid:" + requestId;
			String cmdIdentify = "Identify:" + identify;
			String cmdType = "Type:UP";
			// The Dev header carries the VSM id in upper case, so "vsm1" gives "Dev:VSM1"; a null
			// vsmid throws here inside the try and is caught as fail.
			String cmdDev = "Dev:" + vsmid.toUpperCase();

			String cmdCurl = "curl -F ";
			String cmdHeader = " -H ";

			String shell = cmdCurl + '"'  + cmdFile + '"' + cmdHeader + '"' +  cmdRequestId + '"' +  cmdHeader + '"' +  cmdIdentify + '"' + cmdHeader + '"' +   cmdType +  '"' + cmdHeader + '"' + cmdDev + '"' +" " + url;

			cmdbf.append(shell);
			System.out.println(cmdbf.toString());

			// 参数直接传给curl，不经过shell解析
			String[] cmdArgs = new String[]{"curl", "-F", cmdFile, "-H", cmdRequestId, "-H", cmdIdentify, "-H", cmdType, "-H", cmdDev, url};


			// 执行命令
			Process ps = Runtime.getRuntime().exec(cmdArgs);

			//接受错误流
			String line;
			BufferedReader br = new BufferedReader(new InputStreamReader(ps.getErrorStream()));
			while ((line = br.readLine()) != null) {
				System.out.println(line);
				System.out.println(line);
			}
			br.close();
			// waitFor returns curl's exit code; a non-zero code marks the transfer as failed.
			if (ps.waitFor() != 0) {
				status = "fail";
			}

		} catch (Exception e) {
			status = "fail";
			e.printStackTrace();
		}

		String status2 = "";
		String requestId2 = UUID.randomUUID().toString();
		OpsApiResult<VsmStatusResult> vsmStatus = hsmOpsApi.getVsmStatus(requestId2, vsmid);
		// A non-200 reply is only logged; status2 stays empty, which the check below treats as not
		// ok.
		if (vsmStatus.getStatus() == 200) {
			System.out.println("【getVsmStatus success】requestId =" + requestId2);
			VsmStatusResult vsmStatusResult = vsmStatus.getResult();
			System.out.println("status:" + vsmStatusResult.getStatus());
			System.out.println(JSONObject.toJSONString(vsmStatus));
			status2 = vsmStatusResult.getStatus();
		} else  {
			System.err.println("getVsmStatus fail :"+ vsmStatus.getExtMessage() + "requestId =" + requestId2);
		}


		// The upgrade call gets its own request id, separate from the upload and status queries.
		String requestId3 = UUID.randomUUID().toString();
		// The upgrade runs only when the VSM reports "ok" and the save and curl steps
		// succeeded.
		if(status2.equalsIgnoreCase("ok") && status.equalsIgnoreCase("success")) {
			OpsApiResult<Void> resultVsm = hsmOpsApi.upgradeVsm(requestId3, vsmid, version, digest);
			// Only a 200 reply records the long-term task; any other reply turns the result into
			// fail.
			if (resultVsm.getStatus() == 200) {
				System.out.println("【wholePackageUpgradeVsm success】requestId =" + requestId3);
				//增加 长期 任务信息
				LongTermTaskInfo taskInfo = new LongTermTaskInfo();
				// As in the HSM flow, the task is recorded under the upload request id.
				taskInfo.setRequestId(requestId);
				taskInfo.setTaskName("VSM升级");
				taskInfo.setStartTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
				if (taskList == null) {
					taskList = new ArrayList<LongTermTaskInfo>();
				}
				taskList.add(taskInfo);
			} else {
				System.err.println("wholePackageUpgradeVsm fail ："+ resultVsm.getExtMessage() + "requestId =" + requestId3);
				status = "fail";
			}

		}

		// Deletion runs on every path that reaches here, upgraded or not, and is given the upgrade
		// directory rather than the saved file.
		FileUtil.deleteFile(destFile);
		// Close precedes returning the API to the pool; an IOException from close skips the return
		// and is only printed.
		try {
			hsmOpsApi.close();
			hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}
}
