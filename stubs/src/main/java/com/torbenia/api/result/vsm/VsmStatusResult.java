/*
 * Stand-in for the HSM vendor SDK: a VSM's run status ("ok" while it runs).
 */
package com.torbenia.api.result.vsm;

public class VsmStatusResult {
    private String status;

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }
}
