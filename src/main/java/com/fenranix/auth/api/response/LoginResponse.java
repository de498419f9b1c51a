package com.fenranix.auth.api.response;

/**
 * The server's answer to login and regbind: the status, the message, the session and the player.
 */
public class LoginResponse extends CommonResponse {
    private String session;
    private Info info;

    public String getResponseSession() {
        return session;
    }

    public Info getInfoData() {
        return info;
    }
}
