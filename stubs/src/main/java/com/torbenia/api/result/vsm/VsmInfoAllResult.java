/*
 * Stand-in for the HSM vendor SDK: all of a VSM's information and settings (vsmid is its id).
 */
package com.torbenia.api.result.vsm;

public class VsmInfoAllResult extends VsmInfoResult {
    private int resources;
    private String version;
    private String token;

    public String getVsmid() { return getId(); }

    public void setVsmid(String vsmid) { setId(vsmid); }

    public int getResources() { return resources; }

    public void setResources(int resources) { this.resources = resources; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }
}
