/*
 * Persists the SDK's login state in two private SharedPreferences files. Most values (credentials,
 * tokens, login type, session, uuid) go in the main file. The first-login flag and the guest ID
 * live in a separate file, so clear() wipes the first file and keeps these two. Every setter
 * writes through a shared editor and calls apply() at once, and every getter falls back to a fixed
 * default when its key is absent.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SharedPreferencesUtils {
    // SharedPreferences file name
    private static final String SP_NAME = "wecan_sdk";

    private static final String UUID = "uuid";
    private static final String IS_PHONE_VERIFY = "is_phone_verify";
    private static final String LOGIN_TYPE = "login_type";
    private static final String IS_AUTO_LOGIN = "is_auto_login";
    private static final String ACCOUNT = "account";
    private static final String IS_GUEST = "is_guest";
    private static final String PASSWORD = "password";
    private static final String PHONE = "phone";
    private static final String COUNTRY_CODE = "country_code";
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String GOOGLE_ID = "google_id";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String FACEBOOK_TOKEN = "facebook_token";
    private static final String SESSION = "session";
    private static final String SP_FIRST_LOGIN = "sp_first_login";
    private static final String IS_FIRST_LOGIN = "is_first_login";

    private static final String GUEST_ID = "";

    // Login Type
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // With source retention this only informs lint where an int is annotated @LoginType;
            // nothing checks stored values at run time, and setLoginType accepts any int.
            LoginType.GOOGLE_TYPE, LoginType.FACEBOOK_TYPE,
            LoginType.WECAN_TYPE, LoginType.PHONE_TYPE, LoginType.GUEST_TYPE
    })
    public @interface LoginType {
        int GOOGLE_TYPE = 0;
        int FACEBOOK_TYPE = 1;
        int WECAN_TYPE = 2;
        int PHONE_TYPE = 3;
        int GUEST_TYPE = 4;
    }

    /**
     * Both editors are created once in the constructor and reused; apply() commits all pending
     * edits of an editor, so each setter's change is written even though the editor is shared.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences.Editor mEditorFirstLogin;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences mPrefFristLogin;

    /**
     * Both files are opened in MODE_PRIVATE, so only this app can see them; instances built from
     * the same context share the same files because Android caches SharedPreferences by name.
     */
    public SharedPreferencesUtils(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mPrefFristLogin = context.getSharedPreferences(SP_FIRST_LOGIN, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditorFirstLogin = mPrefFristLogin.edit();
    }

    // Put Bol
    public void setIsPhoneVerify(boolean verify) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right afterwards already returns the new value.
        mEditor.putBoolean(IS_PHONE_VERIFY, verify).apply();
    }

    // GET Bol
    public boolean isPhoneVerify() {
        return mSharedPreferences.getBoolean(IS_PHONE_VERIFY, false);
    }

    public void setIsAutoLogin(boolean isAuto) {
        mEditor.putBoolean(IS_AUTO_LOGIN, isAuto).apply();
    }

    public boolean isAutoLogin() {
        return mSharedPreferences.getBoolean(IS_AUTO_LOGIN, false);
    }

    public void setAccount(String account) {
        mEditor.putString(ACCOUNT, account).apply();
    }

    public String getAccount() {
        return mSharedPreferences.getString(ACCOUNT, "");
    }

    public void setIsGuest(int guest) {
        mEditor.putInt(IS_GUEST, guest).apply();
    }

    public int isGuest() {
        // Returns 1 when nothing has been stored, while the boolean getters default to false;
        // callers testing this int must allow for that default.
        return mSharedPreferences.getInt(IS_GUEST, 1);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        mEditorFirstLogin.putBoolean(IS_FIRST_LOGIN, isFirstLogin).apply();
    }

    public void setLoginType(int loginType) {
        mEditor.putInt(LOGIN_TYPE, loginType).apply();
    }

    public int getLoginType() {
        // Returns -1 when no login type has been recorded, which lies outside the LoginType range
        // 0 to 4, so "none" stays distinct from GOOGLE_TYPE (0).
        return mSharedPreferences.getInt(LOGIN_TYPE, -1);
    }

    public boolean isFirstLogin() {
        // Reads from the first-login file and defaults to true, so it stays true until
        // setIsFirstLogin(false) is called, even after clear().
        return mPrefFristLogin.getBoolean(IS_FIRST_LOGIN, true);
    }

    public void setGuestId(String id) {
        mEditorFirstLogin.putString(GUEST_ID, id).apply();
    }

    public String getGuestId() {
        return mPrefFristLogin.getString(GUEST_ID, "");
    }

    public void setPassword(String password) {
        mEditor.putString(PASSWORD, password).apply();
    }

    public String getPassword() {
        return mSharedPreferences.getString(PASSWORD, "");
    }

    public void setPhone(String phone) {
        mEditor.putString(PHONE, phone).apply();
    }

    public String getPhone() {
        return mSharedPreferences.getString(PHONE, "");
    }

    public void setCountryCode(String code) {
        mEditor.putString(COUNTRY_CODE, code).apply();
    }

    public String getCountryCode() {
        return mSharedPreferences.getString(COUNTRY_CODE, "");
    }

    public void setGoogleToken(String googleToken) {
        mEditor.putString(GOOGLE_TOKEN, googleToken).apply();
    }

    public String getGoogleToken() {
        return mSharedPreferences.getString(GOOGLE_TOKEN, "");
    }

    public void setGoogleId(String googleId) {
        mEditor.putString(GOOGLE_ID, googleId).apply();
    }

    public String getGoogleId() {
        return mSharedPreferences.getString(GOOGLE_ID, "");
    }

    public void setFacebookId(String facebookId) {
        mEditor.putString(FACEBOOK_ID, facebookId).apply();
    }

    public String getFacebookId() {
        return mSharedPreferences.getString(FACEBOOK_ID, "");
    }

    public void setFacebookToken(String facebookToken) {
        mEditor.putString(FACEBOOK_TOKEN, facebookToken).apply();
    }

    public void setSession(String session) {
        mEditor.putString(SESSION, session).apply();
    }

    public String getSession() {
        return mSharedPreferences.getString(SESSION, "");
    }

    public String getFacebookToken() {
        return mSharedPreferences.getString(FACEBOOK_TOKEN, "");
    }

    public void clear() {
        // Clears only the main file: getLoginType then returns -1, isGuest returns 1 and the
        // string getters return empty; isFirstLogin and getGuestId keep their values because they
        // live in the other file.
        mEditor.clear().apply();
    }

    public String getUuid() {
        return mSharedPreferences.getString(UUID, "");
    }

    public void setUuid(String uuid) {
        mEditor.putString(UUID, uuid).apply();
    }
}
