/*
 * Links the current player to a Facebook account: linkWithFacebook validates the token, builds a
 * two-field JSON body and sends one request, whose answer reaches the caller through a
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook SDK のアクセストークンでプレイヤーを Facebook と連携します。The linkage status and the
 * unlink are FacebookLinkApi's checkFacebookLinkage and unlinkFacebook.
 */
public final class FacebookApi {

    /**
     * No instances; the class only holds the static call.
     */
    private FacebookApi() {
    }

    /**
     * Posts {"access_token","is_overwritable"} to "/v2/facebook_linkage" with method 1.
     */
    public static void linkWithFacebook(String accessToken, boolean isOverwritable, ResponseCallback delegate) {
        try {
            // A token that ArgValidator rejects answers INVALID_ARGUMENT and sends nothing.
            ArgValidator.validate(accessToken);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject post = new JSONObject();
        try {
            post.put("access_token", accessToken);
            post.put("is_overwritable", isOverwritable);
        } catch (JSONException e) {
            // A failed put answers a plain "System error" instead of a request.
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        new SakashoRequest().setPath("/v2/facebook_linkage").setMethod(1).setBody(new CookedRequestBody(post.toString()))
            .send(new CookedResponseDelegate(delegate));
    }
}
