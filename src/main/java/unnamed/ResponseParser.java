package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an error answer.
 */
final class ResponseParser {
    private ResponseParser() {
    }

    /** The body's "message", or the given message when the body has none. */
    static String getMessage(String message, byte[] body) {
        JSONObject json = JsonUtil.parseBody(body);
        String parsed = json != null ? JsonUtil.getString(json, "message", null) : null;
        return parsed != null ? parsed : String.valueOf(message);
    }

    static JSONObject toJson(byte[] body) throws JSONException {
        return new JSONObject(BodyCodec.decode(body));
    }
}
