/*
 * Handles the single resend made by LoginRetryCallback. Success is forwarded, a second 401 goes to
 * handleLoginError without another login, and other errors reach the wrapped delegate.
 */
package unnamed;

final class RetryCallback implements ResponseCallback {
    final LoginRetryCallback loginRetry;

    RetryCallback(LoginRetryCallback loginRetry) {
        this.loginRetry = loginRetry;
    }

    @Override
    public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        loginRetry.forwardResponse(statusCode, headers, body);
    }

    @Override
    public final void onError(int statusCode, String message, byte[] body) {
        if (LoginRetryCallback.isUnauthorized(statusCode)) {
            loginRetry.handleLoginError(statusCode, message, body);
            return;
        }
        loginRetry.delegate.onError(statusCode, message, body);
    }

    @Override
    public final int getCallbackId() {
        return loginRetry.delegate.getCallbackId();
    }
}
