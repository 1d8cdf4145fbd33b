/*
 * Stand-in for the HSM vendor SDK's call result: status 200 on success, otherwise a message saying why.
 */
package com.torbenia.api.result;

public class OpsApiResult<T> {
    private final int status;
    private final T result;
    private final String message;
    private final String extMessage;

    public OpsApiResult(int status, T result, String message, String extMessage) {
        this.status = status;
        this.result = result;
        this.message = message;
        this.extMessage = extMessage;
    }

    public int getStatus() { return status; }

    public T getResult() { return result; }

    public String getMessage() { return message; }

    public String getExtMessage() { return extMessage; }
}
