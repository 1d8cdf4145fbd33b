/*
 * Stand-in for the HSM vendor SDK: the ids of the VSMs on the device.
 */
package com.torbenia.api.result.vsm;

public class VsmListResult {
    private String[] vsmidList;

    public String[] getVsmidList() { return vsmidList; }

    public void setVsmidList(String[] vsmidList) { this.vsmidList = vsmidList; }
}
