/*
 * Runs a browser-based Facebook flow for linking an account or creating a player, keeping state
 * between steps in one static instance. authorizeFacebook or createPlayerWithFacebook first stores
 * its option and the callback, then requests an authenticate URL. The temporary token from that
 * response is saved, and the URL is opened in a browser. Afterwards, linkFacebookAfterOAuth or
 * createPlayerFromFacebook sends the saved token with a code hash. Both need the callback and
 * token left by the first step; if either is missing they report MISSING_TEMPORARY_PARAMS.
 * Unlinking and checkFacebookLinkage are single requests that leave this state alone.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookLinkApi {
    private static FacebookLinkApi instance = new FacebookLinkApi();

    /**
     * Set only from the authenticate URL response. A null value makes hasPendingParams false, so
     * the follow-up calls refuse to send.
     */
    private String temporaryToken;
    private Boolean overwritable;
    private Boolean keepOtherDevices;

    /**
     * Shared by every step of one flow. clearPendingParams keeps it; only clearCallback sets it to
     * null.
     */
    private ResponseCallback callback;

    private FacebookLinkApi() {

    }

    /**
     * The flag is stored now and is sent later as is_overwritable by linkFacebookAfterOAuth.
     * Request type 0 marks this as the linking flow.
     */
    public static void authorizeFacebook(boolean isOverwritable, ResponseCallback callback) {
        EventLogger.instance.record("facebookWithBrowser");
        instance.overwritable = isOverwritable;
        FacebookLinkApi.requestAuthenticateUrl(callback, 0);
    }

    public static void unlinkFacebook(ResponseCallback callback) {
        EventLogger.instance.record("facebookWithBrowser");
        final StringBuilder api = new StringBuilder()
                .append("/v2/facebook_linkage");
        new SakashoRequest().setPath(api.toString()).setMethod(3)
                .send(new CookedResponseDelegate(callback));
    }

    public static void createPlayerFromFacebook(String codeHash) {
        // Both the stored callback and the token must be non-null. On failure, the error goes to
        // instance.callback, which may itself be null, and the pending values are reset.
        if (!instance.hasPendingParams()) {
            new StringBuilder("[callCreatePlayerFromFacebookAfterOAuth] Temporary params are not exist. temporary_token: ")
                    .append(instance.temporaryToken)
                    .append(", codeHash: ").append(codeHash)
                    .append(", delegate: ").append(instance.callback);
            ErrorResponder.sendError(instance.callback, ErrorCode.MISSING_TEMPORARY_PARAMS, null);
            instance.clearPendingParams();
            return;
        }
        JSONObject post = new JSONObject();
        try {
            post.put("temporary_token", instance.temporaryToken);
            post.put("code_hash", codeHash);
            post.put("keep_other_player_devices", instance.keepOtherDevices);
        } catch (JSONException e) {
            ErrorResponder.sendError(instance.callback, e.getMessage());
            return;
        }
        // The token is handed to GameIdValidator.postToken with the stored callback. The pending
        // values are cleared right after the hand-off, without waiting for the response.
        GameIdValidator.postToken(post, instance.callback);
        instance.clearPendingParams();
    }

    public static void linkFacebookAfterOAuth(String codeHash) {
        StringBuilder api = new StringBuilder().append("/v2/facebook_linkage");
        if (!instance.hasPendingParams()) {
            new StringBuilder("[callLinkWithFacebookAfterOAuth] Temporary params are not exist. temporary_token: ")
                    .append(instance.temporaryToken)
                    .append(", codeHash: ").append(codeHash)
                    .append(", delegate: ").append(instance.callback);
            ErrorResponder.sendError(instance.callback, ErrorCode.MISSING_TEMPORARY_PARAMS, null);
            instance.clearPendingParams();
            return;
        }
        JSONObject post = new JSONObject();
        try {
            post.put("temporary_token", instance.temporaryToken);
            post.put("code_hash", codeHash);
            post.put("is_overwritable", instance.overwritable);
        } catch (JSONException e) {
            ErrorResponder.sendError(instance.callback, e.getMessage());
            instance.clearPendingParams();
            return;
        }

        // Unlike createPlayerFromFacebook, this clears the pending values only when a response
        // arrives and a callback is still set.
        new SakashoRequest().setPath(api.toString()).setMethod(1).setBody(new CookedRequestBody(post.toString()))
                .send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                // If clearCallback ran while the request was in flight, the response is dropped
                // and nothing is cleared here.
                if (instance.callback != null) {
                    instance.callback.onSuccess(statusCode, headers, body);
                    instance.clearPendingParams();
                }
            }

            @Override
            public final void onError(int statusCode, String message, byte[] body) {
                if (instance.callback != null) {
                    instance.callback.onError(statusCode, message, body);
                    instance.clearPendingParams();
                }
            }

            @Override
            public final int getCallbackId() {
                if (instance.callback != null) {
                    return instance.callback.getCallbackId();
                }
                return 0;
            }
        }));
    }

    /**
     * Because the callback becomes null, the null checks in any in-flight request callbacks drop
     * their responses.
     */
    public static void clearCallback() {
        instance.clearPendingParams();
        instance.callback = null;
    }

    /**
     * The flag is stored now and is sent later as keep_other_player_devices by
     * createPlayerFromFacebook. Request type 1 marks this as the player-creation flow.
     */
    public static void createPlayerWithFacebook(boolean keepOtherPlayerDevices, ResponseCallback callback) {
        instance.keepOtherDevices = Boolean.valueOf(keepOtherPlayerDevices);
        FacebookLinkApi.requestAuthenticateUrl(callback, 1);
    }

    private static void requestAuthenticateUrl(ResponseCallback callback, int requestType) {
        // The callback is stored before the request, so a failure to fetch the URL is still
        // reported to it.
        instance.callback = callback;
        new SakashoRequest().setPath("/v2/facebook_linkage/authenticate_url?request_type=" + requestType).setMethod(0)
                .send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                String responseText = BodyCodec.decode(body);
                try {
                    JSONObject json = new JSONObject(responseText);
                    // The token must be saved before the browser opens, so the follow-up call can
                    // find it. A successful fetch never calls the caller's callback; the result
                    // arrives only through the later link or create call.
                    instance.temporaryToken = JsonUtil.getString(json, "temporary_token");
                    // Opens the authentication page in a browser
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(JsonUtil.getString(json, "authenticate_url")));
                    SakashoSystem.getActivity().startActivity(intent);
                    return;
                } catch (JSONException e) {
                    // Unparsable JSON or a missing field is reported as INVALID_RESPONSE.
                    ErrorResponder.sendError(FacebookLinkApi.instance.callback, ErrorCode.INVALID_RESPONSE, null);
                    instance.clearPendingParams();
                }
            }

            @Override
            public final void onError(int statusCode, String message, byte[] body) {
                if (instance.callback != null) {
                    instance.callback.onError(statusCode, message, body);
                    instance.clearPendingParams();
                }
            }

            @Override
            public final int getCallbackId() {
                if (instance.callback != null) {
                    return instance.callback.getCallbackId();
                }
                return 0;
            }
        }));
    }

    private Boolean hasPendingParams() {
        return callback != null && temporaryToken != null;
    }

    /**
     * Resets the token and both flags but keeps the callback.
     */
    private void clearPendingParams() {
        temporaryToken = null;
        overwritable = false;
        keepOtherDevices = false;
    }

    /**
     * Fetches the Facebook linkage; a cached response is merged with the common response values.
     */
    public static void checkFacebookLinkage(ResponseCallback callback) {
        StringBuilder api = new StringBuilder().append("/v2/facebook_linkage");
        // The response is cached under its own key and then passed through CachedResponseMerger,
        // so a cached answer is combined with the common response values.
        new SakashoRequest().setPath(api.toString()).setMethod(0).setUseCache(true).setCacheKey("facebookWithBrowser")
                .send(new CookedResponseDelegate(new CachedResponseMerger(callback),true));
    }
}
