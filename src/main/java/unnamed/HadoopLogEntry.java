package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log for the log analysis store (Hadoop): a log entry read from the game's JSON.
 */
public class HadoopLogEntry extends LogEntry {
    /** Reads {"label": ..., "jsonData": ...}; jsonData may be JSON object text or the object itself. */
    public void readFrom(JSONObject json) throws JSONException {
        label = JsonUtil.getString(json, "label");
        jsonData = json.get("jsonData").toString();
    }
}
