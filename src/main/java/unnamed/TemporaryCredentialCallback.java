package unnamed;

import com.ralnevan.android.social.common.Auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second login step: reads the temporary credential and the session id, then asks Ralnevan Auth to
 * authorize the credential. Every failure here ends the login and reports to the taken callback.
 */
final class TemporaryCredentialCallback implements ResponseCallback {

  final LoginManager manager;


  TemporaryCredentialCallback(LoginManager manager) {
    this.manager = manager;
  }


  @Override
  public final int getCallbackId() {
    return 0;
  }


  @Override
  public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
    String result = BodyCodec.decode(body);
    String temporaryCredential;
    String requestTokenSessionId;
    try {
      // A body that is not a JSON object, or that lacks either key, ends the login. The error
      // message includes the raw decoded body.
      JSONObject json = new JSONObject(result);
      temporaryCredential = json.getString("temporary_credential");
      requestTokenSessionId = json.getString("request_token_session_id");

    } catch (JSONException e) {
      ResponseCallback delegate = manager.takeDelegate();
      LoginManager.endLoginProcess();
      ErrorResponder.sendError(delegate, "Can't parse response JSON: " + result);
      return;
    }

    
    // The flag stays set while AuthorizeTokenCallback finishes or fails the login.
    Auth.authorizeToken(
      temporaryCredential,
      new AuthorizeTokenCallback(manager, temporaryCredential, requestTokenSessionId));
  }


  @Override
  public final void onError(int statusCode, String message, byte[] body) {
    ResponseCallback delegate = manager.takeDelegate();
    LoginManager.endLoginProcess();
    if (delegate != null) {
      delegate.onError(statusCode, message, body);
    }
  }
}
