package com.fenranix.auth.api.response;

/**
 * The server's answer to bind, auth_send and auth_code: status 0 is success, else message says why.
 */
public class CommonResponse {
    private int status;
    private String message;

    public int getResponseStatus() {
        return status;
    }

    public String getResponseMessage() {
        return message;
    }
}
