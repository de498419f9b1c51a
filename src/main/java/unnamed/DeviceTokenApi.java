/*
 * Sends requests to register or remove a push device token. Each method first validates the token
 * and, if validation throws, reports INVALID_PARAMETER to the callback and sends nothing.
 * Registration puts the token in a JSON body under "device_token" and sends it with method code 1.
 * Removal puts the URL-encoded token into the path and sends method code 3 with no body. Server
 * replies reach the caller through a CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイストークンを登録・削除する API です。
 */
public final class DeviceTokenApi {

    /**
     * デバイストークンを登録します。
     * 
     * @param deviceToken
     *            デバイストークン
     * @param callback
     *            デバイストークンの登録結果通知
     */
    public static void registerDeviceToken(String deviceToken, ResponseCallback callback) {

	try {
	    ArgValidator.validate(deviceToken);
	} catch (IllegalArgumentException e) {
	    ErrorResponder.sendError(callback, ErrorCode.INVALID_PARAMETER, null);
	    return;
	}

	StringBuilder uri = new StringBuilder();
	uri.append("/v1/push_notification/device_token");
	JSONObject json = new JSONObject();
	try {
	    json.put("device_token", deviceToken);
	} catch (JSONException e) {
	    // A JSON build failure is reported as a plain message rather than an error code, and the
	    // early return keeps any request from being sent.
	    ErrorResponder.sendError(callback, "Can't make JSON.");
	    return;
	}

	new SakashoRequest().setPath(uri.toString()).setMethod(1)
		.setBody(new CookedRequestBody(json.toString())).send(new CookedResponseDelegate(callback));

    }

    /**
     * デバイストークンを解除します。
     * 
     * @param deviceToken
     *            デバイストークン
     * @param callback
     *            デバイストークンの解除結果通知
     */
    public static void unregisterDeviceToken(String deviceToken, ResponseCallback callback) {

	try {
	    ArgValidator.validate(deviceToken);
	} catch (IllegalArgumentException e) {
	    ErrorResponder.sendError(callback, ErrorCode.INVALID_PARAMETER, null);
	    return;
	}

	// The token becomes a path segment, so encoding keeps characters such as '/' or '?' from
	// changing the request path.
	String encodedDeviceToken = StringUtil.urlEncode(deviceToken);
	StringBuilder uri = new StringBuilder();
	uri.append("/v1/push_notification/device_token/").append(encodedDeviceToken);
	new SakashoRequest().setPath(uri.toString()).setMethod(3)
		.send(new CookedResponseDelegate(callback));
    }

}
