package com.pribeza.googlebillingjavaversion.api.response;

// The verification server's answer: status 1 is success.
public class GetData {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
