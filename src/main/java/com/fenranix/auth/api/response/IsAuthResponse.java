package com.fenranix.auth.api.response;

/**
 * The server's answer to isauth: the phone number bound to the account, empty when none.
 */
public class IsAuthResponse extends CommonResponse {
    private String mobile;

    public String getResponsemobile() {
        return mobile;
    }
}
