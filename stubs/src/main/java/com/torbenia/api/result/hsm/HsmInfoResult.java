/*
 * Stand-in for the HSM vendor SDK: the device's basic information; extensions is JSON with currentTime.
 */
package com.torbenia.api.result.hsm;

public class HsmInfoResult {
    private int nginxStatus;
    private String ntpAddr;
    private int ntpSyncPeriod;
    private int remainRes;
    private String extensions;

    public int getNginxStatus() { return nginxStatus; }

    public void setNginxStatus(int nginxStatus) { this.nginxStatus = nginxStatus; }

    public String getNtpAddr() { return ntpAddr; }

    public void setNtpAddr(String ntpAddr) { this.ntpAddr = ntpAddr; }

    public int getNtpSyncPeriod() { return ntpSyncPeriod; }

    public void setNtpSyncPeriod(int ntpSyncPeriod) { this.ntpSyncPeriod = ntpSyncPeriod; }

    public int getRemainRes() { return remainRes; }

    public void setRemainRes(int remainRes) { this.remainRes = remainRes; }

    public String getExtensions() { return extensions; }

    public void setExtensions(String extensions) { this.extensions = extensions; }
}
