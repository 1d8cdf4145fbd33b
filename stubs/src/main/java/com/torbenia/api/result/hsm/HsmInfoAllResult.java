/*
 * Stand-in for the HSM vendor SDK: all of the device's information and settings.
 */
package com.torbenia.api.result.hsm;

public class HsmInfoAllResult {
    private String hsmid;
    private String dev_type;
    private String os_version;
    private String hsmcs_version;
    private String cardser_verversion;
    private String dev_sn;
    private int totalResNum;
    private int remain_res;
    private String pkp_key;
    private String status;
    private long upTime;
    private String ip;
    private String mask;
    private String gateway;
    private String ip6;
    private String ip6hlen;
    private String gateway6;
    private String[] dns;
    private String vlan_tag;
    private String mac;
    private int mtu;
    private String ntpAddr;
    private int logServerType;
    private String logServerAddr;
    private String imageUploaderUrl;
    private int uploadperiod;
    private int uploadImgFlg;
    private int restful_status;
    private String slsAccessKey;
    private String slsEndpoint;
    private String slsLogstore;
    private String slsProject;
    private String slsSecretKey;
    private int slsSyncPeriod;

    public String getHsmid() { return hsmid; }

    public void setHsmid(String hsmid) { this.hsmid = hsmid; }

    public String getDev_type() { return dev_type; }

    public void setDev_type(String dev_type) { this.dev_type = dev_type; }

    public String getOs_version() { return os_version; }

    public void setOs_version(String os_version) { this.os_version = os_version; }

    public String getHsmcs_version() { return hsmcs_version; }

    public void setHsmcs_version(String hsmcs_version) { this.hsmcs_version = hsmcs_version; }

    public String getCardser_verversion() { return cardser_verversion; }

    public void setCardser_verversion(String cardser_verversion) { this.cardser_verversion = cardser_verversion; }

    public String getDev_sn() { return dev_sn; }

    public void setDev_sn(String dev_sn) { this.dev_sn = dev_sn; }

    public int getTotalResNum() { return totalResNum; }

    public void setTotalResNum(int totalResNum) { this.totalResNum = totalResNum; }

    public int getRemain_res() { return remain_res; }

    public void setRemain_res(int remain_res) { this.remain_res = remain_res; }

    public String getPkp_key() { return pkp_key; }

    public void setPkp_key(String pkp_key) { this.pkp_key = pkp_key; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public long getUpTime() { return upTime; }

    public void setUpTime(long upTime) { this.upTime = upTime; }

    public String getIp() { return ip; }

    public void setIp(String ip) { this.ip = ip; }

    public String getMask() { return mask; }

    public void setMask(String mask) { this.mask = mask; }

    public String getGateway() { return gateway; }

    public void setGateway(String gateway) { this.gateway = gateway; }

    public String getIp6() { return ip6; }

    public void setIp6(String ip6) { this.ip6 = ip6; }

    public String getIp6hlen() { return ip6hlen; }

    public void setIp6hlen(String ip6hlen) { this.ip6hlen = ip6hlen; }

    public String getGateway6() { return gateway6; }

    public void setGateway6(String gateway6) { this.gateway6 = gateway6; }

    public String[] getDns() { return dns; }

    public void setDns(String[] dns) { this.dns = dns; }

    public String getVlan_tag() { return vlan_tag; }

    public void setVlan_tag(String vlan_tag) { this.vlan_tag = vlan_tag; }

    public String getMac() { return mac; }

    public void setMac(String mac) { this.mac = mac; }

    public int getMtu() { return mtu; }

    public void setMtu(int mtu) { this.mtu = mtu; }

    public String getNtpAddr() { return ntpAddr; }

    public void setNtpAddr(String ntpAddr) { this.ntpAddr = ntpAddr; }

    public int getLogServerType() { return logServerType; }

    public void setLogServerType(int logServerType) { this.logServerType = logServerType; }

    public String getLogServerAddr() { return logServerAddr; }

    public void setLogServerAddr(String logServerAddr) { this.logServerAddr = logServerAddr; }

    public String getImageUploaderUrl() { return imageUploaderUrl; }

    public void setImageUploaderUrl(String imageUploaderUrl) { this.imageUploaderUrl = imageUploaderUrl; }

    public int getUploadperiod() { return uploadperiod; }

    public void setUploadperiod(int uploadperiod) { this.uploadperiod = uploadperiod; }

    public int getUploadImgFlg() { return uploadImgFlg; }

    public void setUploadImgFlg(int uploadImgFlg) { this.uploadImgFlg = uploadImgFlg; }

    public int getRestful_status() { return restful_status; }

    public void setRestful_status(int restful_status) { this.restful_status = restful_status; }

    public String getSlsAccessKey() { return slsAccessKey; }

    public void setSlsAccessKey(String slsAccessKey) { this.slsAccessKey = slsAccessKey; }

    public String getSlsEndpoint() { return slsEndpoint; }

    public void setSlsEndpoint(String slsEndpoint) { this.slsEndpoint = slsEndpoint; }

    public String getSlsLogstore() { return slsLogstore; }

    public void setSlsLogstore(String slsLogstore) { this.slsLogstore = slsLogstore; }

    public String getSlsProject() { return slsProject; }

    public void setSlsProject(String slsProject) { this.slsProject = slsProject; }

    public String getSlsSecretKey() { return slsSecretKey; }

    public void setSlsSecretKey(String slsSecretKey) { this.slsSecretKey = slsSecretKey; }

    public int getSlsSyncPeriod() { return slsSyncPeriod; }

    public void setSlsSyncPeriod(int slsSyncPeriod) { this.slsSyncPeriod = slsSyncPeriod; }
}
