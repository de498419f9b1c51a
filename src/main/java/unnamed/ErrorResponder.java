package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a callback with an error found on the client side, with status 0. A code error carries
 * the code in the message slot and {"code": ..., "message": ...} as the body; a plain error
 * carries the message alone. A null callback is allowed and gets nothing.
 */
public final class ErrorResponder {
    private ErrorResponder() {
    }

    public static void sendError(ResponseCallback callback, String message) {
        if (callback != null) {
            callback.onError(0, message, BodyCodec.EMPTY_BODY);
        }
    }

    public static void sendError(ResponseCallback callback, ErrorCode code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
        } catch (JSONException e) {
            // a String value cannot fail
        }
        respondWithJson(callback, code, json, null);
    }

    /**
     * Sends json (or, when it is null, the parsed response body) with the code added.
     */
    public static void respondWithJson(ResponseCallback callback, ErrorCode code, JSONObject json, JSONObject parsedBody) {
        JSONObject body = json != null ? json : parsedBody != null ? parsedBody : new JSONObject();
        try {
            body.put("code", code.getCode());
        } catch (JSONException e) {
            // a String value cannot fail
        }
        if (callback != null) {
            callback.onError(0, code.getCode(), BodyCodec.encode(body.toString()));
        }
    }
}
