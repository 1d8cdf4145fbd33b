/*
 * Stand-in for the HSM vendor SDK: the device's run status ("ok" while it runs).
 */
package com.torbenia.api.result.hsm;

public class HsmStatusResult {
    private String status;

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }
}
