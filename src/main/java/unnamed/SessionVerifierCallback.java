/*
 * Finishes the login after the session request. It reads the session id and the player_id from the
 * reply, stores them, logs the login event, ends the login and passes the reply to the taken
 * callback. Any failure ends the login and reports an error instead.
 */
package unnamed;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionVerifierCallback implements ResponseCallback {

  final LoginManager manager;


  SessionVerifierCallback(LoginManager manager) {
    this.manager = manager;
  }


  @Override
  public final int getCallbackId() {
    return 0;
  }


  @Override
  public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
    // The callback is taken first, so it is consumed even when a later check fails.
    ResponseCallback delegate = manager.takeDelegate();
    String id = SakashoRequest.getSessionId();
    if (id == null) {
      LoginManager.endLoginProcess();
      ErrorResponder.sendError(delegate, ErrorCode.UNEXPECTED_ERROR, null);
      return;
    }


    int myPlayerId;
    try {
      JSONObject json = new JSONObject(BodyCodec.decode(body));
      myPlayerId = json.getInt("player_id");
    } catch (JSONException e) {
      LoginManager.endLoginProcess();
      ErrorResponder.sendError(delegate, ErrorCode.INVALID_RESPONSE, null);
      return;
    }

    // Session state is stored only after both the session id and the player id are known, so a
    // failure above stores neither.
    SakashoRequest.setSessionState(myPlayerId);

    SakashoLogin.updateSessionId(id);

    EventLogger.instance.onLogin();

    LoginManager.endLoginProcess();

    if (delegate != null) {
      delegate.onSuccess(statusCode, headers, body);
    }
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
