package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads optional values out of the JSON that the game passes in.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** The string at key, or def when the key is absent or null. */
    public static String getString(JSONObject json, String key, String def) {
        return json.isNull(key) ? def : json.optString(key, def);
    }

    /** The string at key, null for a JSON null; throws when the key is absent. */
    public static String getString(JSONObject json, String key) throws JSONException {
        if (!json.has(key)) {
            throw new JSONException("No value for " + key);
        }
        return json.isNull(key) ? null : json.getString(key);
    }

    /** The int at key, or null when the key is absent or null. */
    public static Integer getInteger(JSONObject json, String key) {
        return json.isNull(key) ? null : Integer.valueOf(json.optInt(key));
    }

    /** The whole body as a JSON object, or null when it is not one. */
    public static JSONObject parseBody(byte[] body) {
        try {
            return new JSONObject(BodyCodec.decode(body));
        } catch (JSONException e) {
            return null;
        }
    }
}
