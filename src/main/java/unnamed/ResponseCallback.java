package unnamed;

/**
 * Receives the result of one request.
 */
public interface ResponseCallback {

    /** A success: the HTTP status, the response headers and the body. */
    void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body);

    /**
     * A failure: the HTTP status (0 when no server answered), an error code or message, and the
     * body.
     */
    void onError(int statusCode, String message, byte[] body);

    /** The request id the result belongs to; 0 for internal callbacks. */
    int getCallbackId();
}
