/*
 * Drives LINE account linking through one shared instance holding the caller's callback and
 * temporary OAuth values. linkWithLine and createPlayerWithLine save a flag and ask the server for
 * an authenticate URL; the reply's temporary token is kept and the URL opened with an ACTION_VIEW
 * intent. Once the app returns from the OAuth screen, linkWithLineAfterOAuth or
 * createPlayerAfterOAuth sends that token with the saved flag and clears the temporary values.
 * unlinkLine and checkLineLinkage are separate requests, the latter using a response cache under
 * the key "line".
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

/**
 * LINE と連携した情報を取得・更新する API です。
 */
public final class LineLinkage {

    private LineLinkage() {
    }

    /**
     * All static methods share this one instance, so starting a new flow replaces the callback and
     * values of one still in progress.
     */
    private static LineLinkage instance = new LineLinkage();

    /**
     * Set by requestAuthenticateUrl and reused by the after-OAuth methods; only clearCallback sets
     * it back to null.
     */
    private ResponseCallback callback;

    private String temporaryToken;
    /**
     * clearTemporaryParams resets both flags to false, not null.
     */
    private Boolean overwritable;
    private Boolean keepOtherPlayerDevices;

    /**
     * LINE と連係されたプレイヤーに新規連係する LINE アカウントを連係させます。
     * 
     */
    public static void linkWithLine(boolean isOverwritable, ResponseCallback callback) {
	EventLogger.instance.record("line");

	instance.overwritable = isOverwritable;
	// Request type 0 is used for linking an account, 1 for creating a player (see
	// createPlayerWithLine).
	requestAuthenticateUrl(callback, 0);
    }

    /**
     * 現在の LINE 連係を解除します。
     */
    public static void unlinkLine(ResponseCallback callback) {

	EventLogger.instance.record("line");

	StringBuilder apiUrl = new StringBuilder();
	apiUrl.append("/v1/line_linkage");
	new SakashoRequest().setPath(apiUrl.toString())
		.setMethod(3)
		.send(new CookedResponseDelegate(callback));
    }

    /**
     * LINE の OAuth 画面から戻ってきた時に呼び出して下さい。
     * 一時トークンを使ってプレイヤーを作成します。
     */
    public static void createPlayerAfterOAuth() {

	// Both a callback and a token are needed, so this fails unless an authenticate URL request has
	// succeeded since the last clear.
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

	GameIdValidator.createPlayer(json, instance.callback);
	// The temporary values are cleared as soon as the request is handed off, without waiting for
	// its result.
	instance.clearTemporaryParams();
    }

    /**
     * LINE の OAuth 画面から戻ってきた時に呼び出して下さい。
     * LINE アカウントの連係を行います。
     */
    public static void linkWithLineAfterOAuth() {
	StringBuilder apiUrl = new StringBuilder();
	apiUrl.append("/v1/line_linkage");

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

	new SakashoRequest()
		.setPath(apiUrl.toString())
		.setMethod(1)
		.setBody(new CookedRequestBody(requestBody.toString()))
		.send(new CookedResponseDelegate(new ResponseCallback() {

		    @Override
		    public final void onSuccess(int statusCode, ResponseHeader[] responseHeaders, byte[] rawBody) {
			// Clears only after the caller's callback has run; if clearCallback ran in the meantime, the answer is dropped.
			if (instance.callback != null) {
			    instance.callback.onSuccess(statusCode, responseHeaders, rawBody);
			    instance.clearTemporaryParams();
			}
		    }

		    @Override
		    public final void onError(int statusCode, String errorMessage, byte[] rawErrorResponse) {
			if (instance.callback != null) {
			    instance.callback.onError(statusCode, errorMessage, rawErrorResponse);
			    instance.clearTemporaryParams();
			}
		    }

		    @Override
		    public final int getCallbackId() {
			// Falls back to 0 once clearCallback has removed the caller's callback.
			if (instance.callback != null) {
			    return instance.callback.getCallbackId();
			} else {
			    return 0;
			}
		    }

		}));
    }

    /**
     * LINE 情報連係の状態をチェックする
     */
    public static void checkLineLinkage(ResponseCallback callback) {

	StringBuilder apiUrl = new StringBuilder();
	apiUrl.append("/v1/line_linkage");

	new SakashoRequest()
		.setPath(apiUrl.toString())
		.setMethod(0)
		.setUseCache(true)
		.setCacheKey("line")
		.send(new CookedResponseDelegate(new CachedResponseMerger(callback), true));
    }

    /**
     * LINE 認証を経てプレイヤーを作成するための認証 URL を要求します。
     */
    public static void createPlayerWithLine(boolean isKeepOthers, ResponseCallback callback) {
	// Saved now so createPlayerAfterOAuth can send it after the OAuth screen returns.
	instance.keepOtherPlayerDevices = isKeepOthers;
	requestAuthenticateUrl(callback, 1);
    }

    /**
     * ResponseCallback と一時パラメータをクリアします。
     * */
    public static void clearCallback() {
	instance.clearTemporaryParams();
	instance.callback = null;
    }

    private static void requestAuthenticateUrl(ResponseCallback callback, int requestType) {

	// Stored before the request so this reply handler and the later after-OAuth calls report to
	// the same callback.
	instance.callback = callback;
	StringBuilder apiUrl = new StringBuilder();
	apiUrl.append("/v1/line_linkage/authenticate_url?request_type=").append(requestType);
	new SakashoRequest()
		.setPath(apiUrl.toString())
		.setMethod(0)
		.send(new CookedResponseDelegate(new ResponseCallback() {

		    @Override
		    public final void onSuccess(int statusCode, ResponseHeader[] responseHeaders, byte[] rawBody) {
			String body = BodyCodec.decode(rawBody);
			try {
			    JSONObject json = new JSONObject(body);
			    // Saving the token is what makes hasTemporaryParams true for the after-OAuth step.
			    instance.temporaryToken = JsonUtil.getString(json, "temporary_token");
			    final String authenticateUrl = JsonUtil.getString(json, "authenticate_url");
			    Uri uri = Uri.parse(authenticateUrl);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    // On success the caller's callback is not called here; its result arrives only
			    // after the after-OAuth step.
			    SakashoSystem.getActivity().startActivity(intent);
			} catch (JSONException e) {
			    // Covers a body that is not JSON and a JSONException raised while reading either
			    // field.
			    ErrorResponder.sendError(instance.callback, ErrorCode.INVALID_JSON, null);
			    instance.clearTemporaryParams();
			}
		    }

		    @Override
		    public final void onError(int statusCode, String errorMessage, byte[] rawErrorResponse) {
			if (instance.callback != null) {
			    instance.callback.onError(statusCode, errorMessage, rawErrorResponse);
			    instance.clearTemporaryParams();
			}
		    }

		    @Override
		    public final int getCallbackId() {
			if (instance.callback != null) {
			    return instance.callback.getCallbackId();
			} else {
			    return 0;
			}
		    }

		}));
    }

    private Boolean hasTemporaryParams() {
	return (callback != null && temporaryToken != null);
    }

    private void clearTemporaryParams() {
	// The callback is kept, so an error after clearing still has somewhere to go; clearCallback
	// drops it.
	temporaryToken = null;
	overwritable = false;
	keepOtherPlayerDevices = false;
    }

}
