/*
 * Stand-in for the HSM vendor SDK: the address of the hardware monitor log.
 */
package com.torbenia.api.result.common;

public class MonitorLogFileResult {
    private String monlog_url;

    public String getMonlog_url() { return monlog_url; }

    public void setMonlog_url(String monlog_url) { this.monlog_url = monlog_url; }
}
