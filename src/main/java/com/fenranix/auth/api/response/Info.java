package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The player in a login answer: the member account, whether it is a guest (1) or not (0), and
 * the guest id.
 */
public class Info {
    private String account;
    @SerializedName("is_guest")
    private int isGuest;
    @SerializedName("guest_id")
    private String guestId;

    public String getMemberAccount() {
        return account;
    }

    public int getIsGuest() {
        return isGuest;
    }

    public String getGuestId() {
        return guestId;
    }
}
