/*
 * Stand-in for the HSM vendor SDK: the state of a long task (handling, success or fail) and what it made.
 */
package com.torbenia.api.result.common;

public class TimeConsumingTaskStatus {
    private String status;
    private String message;
    private TaskResult result;

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public TaskResult getResult() { return result; }

    public void setResult(TaskResult result) { this.result = result; }

    public static class TaskResult {
        private String vsmid;
        private String url;
        private String sign;

        public String getVsmid() { return vsmid; }

        public void setVsmid(String vsmid) { this.vsmid = vsmid; }

        public String getUrl() { return url; }

        public void setUrl(String url) { this.url = url; }

        public String getSign() { return sign; }

        public void setSign(String sign) { this.sign = sign; }
    }
}
