/*
 * Handles the result of the Ralnevan Auth token authorization in the login chain. On success it
 * posts the verifier, temporary credential and request-token session id to the session endpoint
 * and hands the reply to SessionVerifierCallback. On failure it ends the login and reports to the
 * manager's callback.
 */
package unnamed;

import com.ralnevan.android.social.common.Auth;

import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthorizeTokenCallback implements Auth.OnAuthorizeTokenComplete {

  final LoginManager manager;

  final String temporaryCredential;

  final String requestTokenSessionId;


  AuthorizeTokenCallback(LoginManager manager, String temporaryCredential, String requestTokenSessionId) {
    this.manager = manager;
    this.temporaryCredential = temporaryCredential;
    this.requestTokenSessionId = requestTokenSessionId;
  }


  @Override
  public void onError(com.ralnevan.android.Error error) {
    // Takes the pending callback if there is one, clearing it, or else the default one, before
    // ending the login.
    ResponseCallback delegate = manager.takeDelegate();
    LoginManager.endLoginProcess();
    LoginErrorHandler.handleError(delegate, error);
  }


  @Override
  public void onSuccess(String verifier) {
    JSONObject json = new JSONObject();
    try {
      json.put("oauth_verifier", verifier);
      json.put("temporary_credential", temporaryCredential);
      json.put("request_token_session_id", requestTokenSessionId);

    } catch (JSONException e) {
      ResponseCallback delegate = manager.takeDelegate();
      LoginManager.endLoginProcess();
      ErrorResponder.sendError(delegate, e.getMessage());
      return;
    }

    // Sent once without retry; SessionVerifierCallback finishes the login from the reply.
    new SakashoRequest().setPath("/v1/session/session")
                     .setStartsSession(true).setMethod(1).setBody(new JsonRequestBody(json.toString()))
                     .sendWithoutRetry(new SessionVerifierCallback(manager));
  }
}
