package unnamed;

/**
 * Answers a callback with an error of the Ralnevan platform.
 */
final class LoginErrorHandler {
    private LoginErrorHandler() {
    }

    /** A sign-in error. */
    static void handleError(ResponseCallback callback, com.ralnevan.android.Error error) {
        handle(callback, ErrorCode.UNAUTHORIZED, error);
    }

    static void handle(ResponseCallback callback, ErrorCode code, com.ralnevan.android.Error error) {
        ErrorResponder.sendError(callback, code, String.valueOf(error));
    }
}
