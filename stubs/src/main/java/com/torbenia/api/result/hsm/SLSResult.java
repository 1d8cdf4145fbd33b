/*
 * Stand-in for the HSM vendor SDK: the log service (SLS) settings of the reporter.
 */
package com.torbenia.api.result.hsm;

public class SLSResult {
    private String slsaccesskey;
    private String slsendpoint;
    private String slslogstore;
    private String slsproject;
    private String slssecretkey;
    private int slssyncperiod;

    public String getSlsaccesskey() { return slsaccesskey; }

    public void setSlsaccesskey(String slsaccesskey) { this.slsaccesskey = slsaccesskey; }

    public String getSlsendpoint() { return slsendpoint; }

    public void setSlsendpoint(String slsendpoint) { this.slsendpoint = slsendpoint; }

    public String getSlslogstore() { return slslogstore; }

    public void setSlslogstore(String slslogstore) { this.slslogstore = slslogstore; }

    public String getSlsproject() { return slsproject; }

    public void setSlsproject(String slsproject) { this.slsproject = slsproject; }

    public String getSlssecretkey() { return slssecretkey; }

    public void setSlssecretkey(String slssecretkey) { this.slssecretkey = slssecretkey; }

    public int getSlssyncperiod() { return slssyncperiod; }

    public void setSlssyncperiod(int slssyncperiod) { this.slssyncperiod = slssyncperiod; }
}
