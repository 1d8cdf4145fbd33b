/*
 * One row of the long-running task list. Every value is kept as a string, and the class only
 * carries data.
 */
package com.torbenia.boot.pojo;

/**
 * 长期任务信息，任务列表页面逐条显示
 */
public class LongTermTaskInfo {
	private String requestId;
	private String taskName;
	/**
	 * Kept as text, so no date parsing or formatting happens here.
	 */
	private String startTime;
	private String updateStatus;
	private String taskStatus;
	private String vsmId;
	private String updateMsg;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getVsmId() {
		return vsmId;
	}

	public void setVsmId(String vsmId) {
		this.vsmId = vsmId;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
}
