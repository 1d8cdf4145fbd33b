/*
 * Stand-in for the HSM vendor SDK: where to upload a file and the identify code the upload must carry.
 */
package com.torbenia.api.result.common;

public class FileUploadAddrAndVerificationCode {
    private String url;
    private String identify;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getIdentify() { return identify; }

    public void setIdentify(String identify) { this.identify = identify; }
}
