/*
 * Stand-in for the HSM vendor SDK: the device's VLANs after a change.
 */
package com.torbenia.api.result.hsm;

public class HsmVlanResult {
    private String vlan_tag;

    public String getVlan_tag() { return vlan_tag; }

    public void setVlan_tag(String vlan_tag) { this.vlan_tag = vlan_tag; }
}
