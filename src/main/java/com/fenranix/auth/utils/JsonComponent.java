/*
 * Builds the JSON request body for API calls with Gson. The constructor seeds every body with a
 * platform code and its creation time in milliseconds. Each setter then adds one named field to
 * the same JsonObject. getJsonObject hands out that live object, so setters called after it still
 * change what the caller holds.
 */
package com.fenranix.auth.utils;

import com.google.gson.JsonObject;

/**
 * Json Object for API Parameter
 */
public class JsonComponent {
    private static final String FB_ID = "fb_id";
    private static final String FB_TOKEN = "fb_token";
    private static final String UUID = "uuid";
    private static final String PLATFORM = "platform";
    private static final String GAME_ID = "game_id";
    private static final String TIME = "time";
    private static final String GOOGLE_ID = "google_id";
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String MOBILE = "mobile";
    private static final String CODE = "code";
    private static final String VERIFY = "verify";
    private static final String COUNTRY_CODE = "country";

    // Platform(G = google play android platform)
    private static final String GOOGLE = "G";
    // Return Json Object
    private JsonObject jsonObject;
    // Time
    private String currentTime;

    /**
     * The time is captured only here, so a component reused for several requests keeps sending the
     * same timestamp; create a new one per request.
     */
    public JsonComponent() {
        jsonObject = new JsonObject();
        currentTime = String.valueOf(System.currentTimeMillis());
        jsonObject.addProperty(PLATFORM, GOOGLE);
        jsonObject.addProperty(TIME, currentTime);
    }

    //Add parameters (You can also utilize the Map or HashMap func)
    public void setGameId(String gameId) {
        // addProperty replaces any earlier value under the same key, so calling a setter twice
        // keeps only the last value; a null argument is stored as JSON null.
        jsonObject.addProperty(GAME_ID, gameId);
    }

    public void setAccount(String account) {
        jsonObject.addProperty(ACCOUNT, account);
    }

    public void setPassword(String password) {
        jsonObject.addProperty(PASSWORD, password);
    }

    public void setVerify(String verify) {
        jsonObject.addProperty(VERIFY, verify);
    }

    public void setFbId(String facebookId) {
        jsonObject.addProperty(FB_ID, facebookId);
    }

    public void setFbToken(String facebookToken) {
        jsonObject.addProperty(FB_TOKEN, facebookToken);
    }

    public void setGoogleId(String googleId) {
        jsonObject.addProperty(GOOGLE_ID, googleId);
    }

    public void setUuid(String uuid) {
        jsonObject.addProperty(UUID, uuid);
    }

    public void setGoogleToken(String googleToken) {
        jsonObject.addProperty(GOOGLE_TOKEN, googleToken);
    }

    public void setMobile(String phone) {
        jsonObject.addProperty(MOBILE, phone);
    }

    public void setCountryCode(String countryCode) {
        jsonObject.addProperty(COUNTRY_CODE, countryCode);
    }

    public void setCode(String code) {
        jsonObject.addProperty(CODE, code);
    }

    /**
     * Returns the exact string stored under the time key, so callers can pair other data with the
     * body's timestamp without parsing it back out of the JSON.
     */
    public String getCurrentTime() {
        return currentTime;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }
}
