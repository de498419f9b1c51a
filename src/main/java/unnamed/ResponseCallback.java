package unnamed;

/**
 * Receives the result of one request. The callers name each slot in more than one way
 * (onSuccess/onResponse, onError/onFailure, and four names for the id): each pair of names is one
 * member, and an implementation overrides one name of each.
 */
public interface ResponseCallback {

    /** A success: the HTTP status, the response headers and the body. */
    default void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        onResponse(statusCode, headers, body);
    }

    default void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
        onSuccess(statusCode, headers, body);
    }

    /**
     * A failure: the HTTP status (0 when no server answered), an error code or message, and the
     * body.
     */
    default void onError(int statusCode, String message, byte[] body) {
        onFailure(statusCode, message, body);
    }

    default void onFailure(int statusCode, String message, byte[] body) {
        onError(statusCode, message, body);
    }

    /** The request id the result belongs to; 0 for internal callbacks. */
    default int getCallbackId() {
        return getFlags();
    }

    default int getFlags() {
        return getRequestId();
    }

    default int getRequestId() {
        return getRetries();
    }

    default int getRetries() {
        return getCallbackId();
    }
}
