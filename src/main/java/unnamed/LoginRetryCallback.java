/*
 * Wraps one request's callback. On a 401 it logs in again by one of two paths, chosen by
 * SakashoSystem.dependsOnRalnevan(), and then resends the same request. The resend uses
 * sendWithoutRetry with a RetryCallback, which sends a second 401 to handleLoginError instead of
 * starting another login. That caps each request at one re-login. Successes and errors other than
 * 401 go straight to the wrapped delegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in again when a request fails with 401 and then sends the request once more.
 */
public class LoginRetryCallback implements ResponseCallback {

    final static String TAG = "LoginRetryCallback";

    /**
     * Package-private so that RetryCallback can reach the delegate when it forwards errors and
     * callback ids.
     */
    ResponseCallback delegate;
    private SakashoRequest request;
    /**
     * The player id at the time of the request. A value of 0 turns off the check that the login
     * did not switch players.
     */
    private int playerId;

    public LoginRetryCallback(ResponseCallback delegate, SakashoRequest request, int playerId) {
        this.delegate = delegate;
        this.request = request;
        this.playerId = playerId;
    }

    @Override
    public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        forwardResponse(statusCode, headers, body);
    }

    @Override
    public final void onError(int statusCode, String message, byte[] body) {
        if (isUnauthorized(statusCode)) {
            // Without Ralnevan, reauthentication goes through GameIdValidator, and any successful
            // login is followed by the retry.
            if (!SakashoSystem.dependsOnRalnevan()) {
                // This path resends after any successful login, without comparing player ids.
                GameIdValidator.reauthenticate(new ResponseCallback() {
                    @Override
                    public final void onSuccess(int loginStatusCode, ResponseHeader[] loginHeaders, byte[] loginBody) {
                        LoginRetryCallback.this.retryRequest();
                    }

                    @Override
                    public final void onError(int loginStatusCode, String loginMessage, byte[] loginBody) {
                        LoginRetryCallback.this.handleLoginError(loginStatusCode, loginMessage, loginBody);
                    }

                    @Override
                    public final int getCallbackId() {
                        return LoginRetryCallback.this.delegate.getCallbackId();
                    }
                });
                return;
            }
            SakashoLogin.clearSession();
            if (!SakashoLogin.tryStartLogin(new ResponseCallback() {
                @Override
                public final void onSuccess(int loginStatusCode, ResponseHeader[] loginHeaders, byte[] loginBody) {
                    // For example, with playerId 5, a login that leaves getPlayerId() at 7 gives
                    // PLAYER_CHANGED and no resend.
                    if (LoginRetryCallback.this.playerId != 0 && SakashoRequest.getPlayerId() != LoginRetryCallback.this.playerId) {
                        ErrorResponder.sendError(LoginRetryCallback.this.delegate, ErrorCode.PLAYER_CHANGED, null);
                        return;
                    }
                    LoginRetryCallback.this.retryRequest();
                }

                @Override
                public final void onError(int loginStatusCode, String loginMessage, byte[] loginBody) {
                    LoginRetryCallback.this.handleLoginError(loginStatusCode, loginMessage, loginBody);
                }

                @Override
                public final int getCallbackId() {
                    return LoginRetryCallback.this.delegate.getCallbackId();
                }
            }, true)) {
                // When tryStartLogin returns false, the login callbacks above are not waited on;
                // waitForLogin polls instead. When it returns true, the method ends and the login
                // callbacks carry on.
                waitForLogin(10);
                return;
            }
        } else {
            this.delegate.onError(statusCode, message, body);
        }
    }

    @Override
    public final int getCallbackId() {
        return this.delegate.getCallbackId();
    }

    /**
     * A parsed message equal to the UNAUTHORIZED code is reported as UNAUTHORIZED. Any other
     * message is first added as "message" to the body's JSON and sent as REAUTHENTICATION_FAILED
     * with that JSON. If the JSON cannot be built, it falls back to a plain
     * REAUTHENTICATION_FAILED error that carries the message.
     */
    void handleLoginError(int statusCode, String message, byte[] body) {
        String parsedMessage = ResponseParser.getMessage(message, body);
        ResponseCallback target;
        ErrorCode errorCode;
        if (!parsedMessage.equals(ErrorCode.UNAUTHORIZED.getCode())) {
            try {
                JSONObject json = ResponseParser.toJson(body);
                json.put("message", parsedMessage);
                ErrorResponder.respondWithJson(this.delegate, ErrorCode.REAUTHENTICATION_FAILED, json, JsonUtil.parseBody(body));
                return;
            } catch (JSONException e) {
                target = this.delegate;
                errorCode = ErrorCode.REAUTHENTICATION_FAILED;
            }
        } else {
            target = this.delegate;
            errorCode = ErrorCode.UNAUTHORIZED;
        }
        ErrorResponder.sendError(target, errorCode, parsedMessage);
    }

    private void retryRequest() {
        // A fresh RetryCallback wraps this object, so the resend's outcome still goes through
        // forwardResponse and handleLoginError here.
        this.request.sendWithoutRetry(new RetryCallback(this));
    }

    /**
     * Starting from 10, the task runs at most 10 times. Each run where SakashoLogin.isInLoginProcess() is true
     * counts down by one, and at 0 the delegate gets LOGIN_WAIT_TIMEOUT. The first run where it is
     * false retries the request.
     */
    private void waitForLogin(final int retries) {
        if (retries > 0) {
            Runnable waitTask = new Runnable() {
                @Override
                public final void run() {
                    if (SakashoLogin.isInLoginProcess()) {
                        LoginRetryCallback.this.waitForLogin(retries - 1);
                        return;
                    }
                    LoginRetryCallback.this.retryRequest();
                }
            };
            // Each check runs 1000 ms later on the main thread, so waitForLogin(10) waits roughly
            // ten seconds before it times out.
            SakashoSystem.postToMainThreadDelayed(waitTask, true, 1000L);
        } else {
            ErrorResponder.sendError(this.delegate, ErrorCode.LOGIN_WAIT_TIMEOUT, null);
        }
    }

    final void forwardResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
        this.delegate.onSuccess(statusCode, headers, body);
    }

    /**
     * Only an exact 401 counts. Other 4xx codes are passed on as ordinary errors.
     */
    static boolean isUnauthorized(int statusCode) {
        return statusCode == 401;
    }
}
