/*
 * Stand-in for the HSM vendor SDK: a VSM's type, status and network.
 */
package com.torbenia.api.result.vsm;

public class VsmInfoResult {
    private String id;
    private String type;
    private String status;
    private String ip;
    private String mask;
    private String gateway;
    private String ip6;
    private String ip6hlen;
    private String gateway6;
    private int ipFlg;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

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

    public int getIpFlg() { return ipFlg; }

    public void setIpFlg(int ipFlg) { this.ipFlg = ipFlg; }
}
