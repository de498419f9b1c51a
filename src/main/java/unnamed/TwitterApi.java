package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter linkage through the browser: the server gives an authenticate URL and a temporary token,
 * the browser opens the URL, and once the player comes back the game calls an after-OAuth method,
 * which sends the token. One static instance holds the pending flow (callback, token, flags).
 */
public final class TwitterApi {
    private static final String TAG = "TwitterApi";

    private static TwitterApi instance = new TwitterApi();

    private ResponseCallback callback;

    private String temporaryToken;
    private Boolean overwritable;
    private Boolean keepOtherPlayerDevices;

    private TwitterApi() {
    }

    /** Links a Twitter account to the player; the flag is sent by callLinkWithTwitterAfterOAuth. */
    public static void linkWithTwitter(boolean isOverwritable, ResponseCallback callback) {
        EventLogger.instance.record("twitter");
        instance.overwritable = isOverwritable;
        requestAuthenticateUrl(callback, 0);
    }

    /** Starts creating a player from a Twitter account; the flag is sent by callCreatePlayerFromTwitterAfterOAuth. */
    public static void createPlayerWithTwitter(boolean isKeepOthers, ResponseCallback callback) {
        instance.keepOtherPlayerDevices = isKeepOthers;
        requestAuthenticateUrl(callback, 1);
    }

    /** Called on the way back from the OAuth page: creates the player with the temporary token. */
    public static void callCreatePlayerFromTwitterAfterOAuth() {
        if (!instance.hasTemporaryParams()) {
            ErrorResponder.sendError(instance.callback, ErrorCode.TEMPORARY_PARAMS_NOT_FOUND, null);
            instance.clearTemporaryParams();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("temporary_token", instance.temporaryToken);
            json.put("keep_other_player_devices", instance.keepOtherPlayerDevices);
        } catch (JSONException e) {
            ErrorResponder.sendError(instance.callback, e.getMessage());
            return;
        }
        GameIdValidator.postTwitterToken(json, instance.callback);
        instance.clearTemporaryParams();
    }

    /** Called on the way back from the OAuth page: links the account with the temporary token. */
    public static void callLinkWithTwitterAfterOAuth() {
        if (!instance.hasTemporaryParams()) {
            ErrorResponder.sendError(instance.callback, ErrorCode.TEMPORARY_PARAMS_NOT_FOUND, null);
            instance.clearTemporaryParams();
            return;
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("temporary_token", instance.temporaryToken);
            requestBody.put("is_overwritable", instance.overwritable);
        } catch (JSONException e) {
            ErrorResponder.sendError(instance.callback, e.getMessage());
            instance.clearTemporaryParams();
            return;
        }
        new SakashoRequest().setPath("/v1/twitter_linkage").setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(new PendingCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                        if (instance.callback != null) {
                            instance.callback.onSuccess(statusCode, headers, body);
                            instance.clearTemporaryParams();
                        }
                    }
                }));
    }

    /** The player's Twitter linkage; a cached answer is brought up to date with the common values. */
    public static void getTwitterLinkageStatus(ResponseCallback callback) {
        new SakashoRequest().setPath("/v1/twitter_linkage").setMethod(0).setUseCache(true).setCacheKey("twitter")
                .send(new CookedResponseDelegate(new CachedResponseMerger(callback), true));
    }

    /** Removes the player's Twitter linkage. */
    public static void unlinkTwitter(ResponseCallback callback) {
        EventLogger.instance.record("twitter");
        new SakashoRequest().setPath("/v1/twitter_linkage").setMethod(3).send(new CookedResponseDelegate(callback));
    }

    /** Forgets the callback and the pending parameters. */
    public static void clearCallback() {
        instance.clearTemporaryParams();
        instance.callback = null;
    }

    private static void requestAuthenticateUrl(ResponseCallback callback, int requestType) {
        instance.callback = callback;
        new SakashoRequest().setPath("/v1/twitter_linkage/authenticate_url?request_type=" + requestType).setMethod(0)
                .send(new CookedResponseDelegate(new PendingCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] rawBody) {
                        try {
                            JSONObject json = new JSONObject(BodyCodec.decode(rawBody));
                            // kept before the browser opens: the after-OAuth calls send it
                            instance.temporaryToken = JsonUtil.getString(json, "temporary_token");
                            Uri uri = Uri.parse(JsonUtil.getString(json, "authenticate_url"));
                            SakashoSystem.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (JSONException e) {
                            ErrorResponder.sendError(instance.callback, ErrorCode.INVALID_JSON, null);
                            instance.clearTemporaryParams();
                        }
                    }
                }));
    }

    /** An answer for the pending flow: an error reaches its callback unless clearCallback ran. */
    private abstract static class PendingCallback implements ResponseCallback {
        @Override
        public final void onError(int statusCode, String errorMessage, byte[] rawErrorResponse) {
            if (instance.callback != null) {
                instance.callback.onError(statusCode, errorMessage, rawErrorResponse);
                instance.clearTemporaryParams();
            }
        }

        @Override
        public final int getCallbackId() {
            return instance.callback != null ? instance.callback.getCallbackId() : 0;
        }
    }

    private boolean hasTemporaryParams() {
        return callback != null && temporaryToken != null;
    }

    private void clearTemporaryParams() {
        temporaryToken = null;
        overwritable = false;
        keepOtherPlayerDevices = false;
    }
}
