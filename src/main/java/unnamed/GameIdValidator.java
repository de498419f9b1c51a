package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's login by the device's user token (the flavour without Ralnevan). Creating a player
 * (plain, or from a LINE or Facebook token) gets a user token from the server, kept per game id;
 * a session is then opened with it.
 */
public final class GameIdValidator {
    static final String USER_TOKEN_KEY = "sakasho_user_token";

    private GameIdValidator() {
    }

    /** The game id the login is for: the active one (sakashoSystemSetActiveGameId) or the base one. */
    private static String activeGameId() {
        String overrideGameId = SakashoSystem.getOverrideGameId();
        return overrideGameId != null ? overrideGameId : SakashoSystem.getGameId();
    }

    public static void createPlayer(ResponseCallback callback) {
        createPlayer("/v1/token", new JSONObject(), callback);
    }

    /** A player from the LINE sign-in's body. */
    public static void createPlayer(JSONObject body, ResponseCallback callback) {
        createPlayer("/v1/token/line", body, callback);
    }

    /** A player from the Facebook sign-in's body. */
    public static void postToken(JSONObject body, ResponseCallback callback) {
        createPlayer("/v2/token/facebook", body, callback);
    }

    /** A player from the Twitter sign-in's body. */
    public static void postTwitterToken(JSONObject body, ResponseCallback callback) {
        createPlayer("/v1/token/twitter", body, callback);
    }

    /** The logins waiting for the player creation that runs; null while none runs. */
    private static List<ResponseCallback> waitingForCreation;

    /** The waiting logins, handed out once the creation has ended (a new login state drops them). */
    public static synchronized List<ResponseCallback> creationEnded() {
        List<ResponseCallback> waiting = waitingForCreation;
        waitingForCreation = null;
        return waiting != null ? waiting : Collections.<ResponseCallback>emptyList();
    }

    private static void createPlayer(String path, JSONObject body, final ResponseCallback callback) {
        synchronized (GameIdValidator.class) {
            if (waitingForCreation == null) {
                waitingForCreation = new ArrayList<>();
            }
        }
        new SakashoRequest().setPath(path).setMethod(1).setBody(new JsonRequestBody(body.toString())).sendWithoutRetry(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] responseBody) {
                JSONObject json = JsonUtil.parseBody(responseBody);
                String userToken = json != null ? JsonUtil.getString(json, "user_token", null) : null;
                if (userToken == null) {
                    ErrorResponder.sendError(this, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }
                SakashoSystem.saveValueInNamespace(activeGameId(), USER_TOKEN_KEY, userToken);
                createPlayerSession(callback);
                // the same player's session for each login that came meanwhile
                for (ResponseCallback waiting : creationEnded()) {
                    createPlayerSession(waiting);
                }
            }

            @Override
            public void onError(int statusCode, String message, byte[] responseBody) {
                callback.onError(statusCode, message, responseBody);
                for (ResponseCallback waiting : creationEnded()) {
                    waiting.onError(statusCode, message, responseBody);
                }
            }

            @Override
            public int getCallbackId() {
                return callback.getCallbackId();
            }
        });
    }

    /** Opens a session with the kept user token. */
    public static void createPlayerSession(final ResponseCallback callback) {
        String userToken = SakashoSystem.loadValueFromNamespace(activeGameId(), USER_TOKEN_KEY);
        if (userToken == null) {
            ErrorResponder.sendError(callback, ErrorCode.UNAUTHORIZED, "No user token on this device");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("user_token", userToken);
        } catch (JSONException e) {
            // a String value cannot fail
        }
        new SakashoRequest().setPath("/v1/session/token").setMethod(1).setBody(new JsonRequestBody(body.toString())).sendWithoutRetry(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] responseBody) {
                String id = SakashoRequest.getSessionId();
                JSONObject json = JsonUtil.parseBody(responseBody);
                if (id == null || json == null || !json.has("player_id")) {
                    ErrorResponder.sendError(callback, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }
                SakashoRequest.setSessionState(json.optInt("player_id"));
                SakashoLogin.updateSessionId(id);
                try {
                    // the game's settings come with the session: the billing key, the push sender id
                    SakashoSystem.applyJsonExtensions(json);
                } catch (JSONException e) {
                }
                EventLogger.instance.onLogin();
                callback.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onError(int statusCode, String message, byte[] responseBody) {
                callback.onError(statusCode, message, responseBody);
            }

            @Override
            public int getCallbackId() {
                return callback.getCallbackId();
            }
        });
    }

    /** Logs in again: a session with the kept user token, or a new player when there is none. */
    public static synchronized void reauthenticate(ResponseCallback callback) {
        // while a player is being created, the login waits for it
        if (waitingForCreation != null) {
            waitingForCreation.add(callback);
        } else if (SakashoSystem.loadValueFromNamespace(activeGameId(), USER_TOKEN_KEY) != null) {
            createPlayerSession(callback);
        } else {
            createPlayer(callback);
        }
    }

    /** The player's state on the server: {"is_created": 0|1}. */
    public static void getPlayerStatus(ResponseCallback callback) {
        new SakashoRequest().setPath("/v1/token/status").send(new CookedResponseDelegate(callback));
    }

    /** Removes the game's login data (its user token); true on success. */
    public static boolean removeUserToken(String gameId) {
        return SakashoSystem.removeValueFromNamespace(gameId, USER_TOKEN_KEY);
    }

    /** A player from the transfer passphrase that the player's other device got. */
    public static void createPlayerFromPassphrase(String passphrase, boolean keepOtherPlayerDevices, ResponseCallback callback) {
        createPlayerFromPassphrase(null, passphrase, keepOtherPlayerDevices, callback);
    }

    /** As above, for the passphrase of that player only. */
    public static void createPlayerFromPassphraseWithPlayerId(int originalPlayerId, String passphrase, boolean keepOtherPlayerDevices, ResponseCallback callback) {
        createPlayerFromPassphrase(Integer.valueOf(originalPlayerId), passphrase, keepOtherPlayerDevices, callback);
    }

    private static void createPlayerFromPassphrase(Integer originalPlayerId, String passphrase, boolean keepOtherPlayerDevices, ResponseCallback callback) {
        try {
            ArgValidator.validate(passphrase);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("passphrase", passphrase);
            body.put("keep_other_player_devices", keepOtherPlayerDevices);
            if (originalPlayerId != null) {
                body.put("original_player_id", originalPlayerId.intValue());
            }
        } catch (JSONException e) {
            // String, boolean and int values cannot fail
        }
        createPlayer("/v2/token/passphrase", body, callback);
    }

    /** A player from a Facebook access token that the game got with Facebook's own SDK. */
    public static void createPlayerFromFacebookToken(String accessToken, boolean keepOtherPlayerDevices, ResponseCallback callback) {
        try {
            ArgValidator.validate(accessToken);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", accessToken);
            body.put("keep_other_player_devices", keepOtherPlayerDevices);
        } catch (JSONException e) {
            // String and boolean values cannot fail
        }
        createPlayer("/v2/token/facebook/access_token", body, callback);
    }

    /** Removes the stored login, payment and push data of every game id on this device. */
    public static void clearDeviceLoginData() {
        SakashoSystem.areAllGameIdsReady();
    }

    private static final String DEVICE_NAME_KEY = "sakasho_device_name";

    /** The game id's namespace, or the active game's for null (the debug calls below). */
    private static String namespace(String gameId) {
        return gameId != null ? gameId : activeGameId();
    }

    public static void setDeviceName(String deviceName, String gameId) {
        SakashoSystem.saveValueInNamespace(namespace(gameId), DEVICE_NAME_KEY, deviceName);
    }

    public static void setUserToken(String userToken, String gameId) {
        SakashoSystem.saveValueInNamespace(namespace(gameId), USER_TOKEN_KEY, userToken);
    }

    /** Answers {"device_name": ...}, null when none is set. */
    public static void getDeviceName(String gameId, ResponseCallback callback) {
        answerStored("device_name", namespace(gameId), DEVICE_NAME_KEY, callback);
    }

    /** Answers {"user_token": ...}, null when the device has none. */
    public static void getUserToken(String gameId, ResponseCallback callback) {
        answerStored("user_token", namespace(gameId), USER_TOKEN_KEY, callback);
    }

    private static void answerStored(String name, String namespace, String key, ResponseCallback callback) {
        String value = SakashoSystem.loadValueFromNamespace(namespace, key);
        JSONObject json = new JSONObject();
        try {
            json.put(name, value != null ? value : JSONObject.NULL);
        } catch (JSONException e) {
            // a String value cannot fail
        }
        callback.onSuccess(200, new ResponseHeader[0], BodyCodec.encode(json.toString()));
    }

    /** The Twitter sign-in's start: the OAuth page opens, and the game's return from it creates the player. */
    public static void createPlayerFromTwitter(boolean keepOtherPlayerDevices, ResponseCallback callback) {
        TwitterApi.createPlayerWithTwitter(keepOtherPlayerDevices, callback);
    }
}
