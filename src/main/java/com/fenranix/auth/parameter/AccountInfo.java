/*
 * Holds one player's login state as a plain mutable bean: login type, guest flag, account, guest
 * ID and session. Each field has a getter and a setter with no checks, so ints read as 0 and
 * strings as null until they are set.
 */
package com.fenranix.auth.parameter;

/**
 *  Player Info
 */
public class AccountInfo {
    private int loginType;
    private int guest;
    private String account;
    private String guestId;
    private String session;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getAccount() {
        return account;
    }

    public int getGuest() {
        return guest;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSession() {
        return session;
    }
}
