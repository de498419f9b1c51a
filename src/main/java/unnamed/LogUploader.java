/*
 * Turns an array of log entries into one JSON body and posts it with method 1 to the v1 or v2 logs
 * path. Every entry is validated before any JSON is built, so one bad entry means no logs at all
 * are sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログをサーバーに送信する API です。
 */
public class LogUploader {
    private static final String TAG = "LogUploader";

    private LogUploader() {
    }

    /**
     * ログを送信します。useNewEndpoint selects the v2 log endpoint, else v1.
     */
    public static void upload(LogEntry[] logs, boolean useNewEndpoint, ResponseCallback delegate) {
        upload(useNewEndpoint ? "/v2/logs" : "/v1/logs", logs, delegate);
    }

    /**
     * Posts {"logs": [{"label": ..., "json_data": {...}}, ...]} to path. Every log needs a label,
     * and its data must be a JSON object: else INVALID_ARGUMENT or INVALID_JSON, and nothing is
     * sent.
     */
    static void upload(String path, LogEntry[] logs, ResponseCallback delegate) {
        // Validation is a separate first pass. A missing label in the last entry reports
        // INVALID_ARGUMENT before any entry is parsed.
        JSONArray array = new JSONArray();
        try {
            ArgValidator.checkArray(logs);
            for (LogEntry log : logs) {
                ArgValidator.validate(log.label);
                ArgValidator.validate(log.jsonData);
            }
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        try {
            for (LogEntry log : logs) {
                // jsonData is parsed, not copied as text, so it nests as an object. For example,
                // label "play" with data {"x":1} gives {"label":"play","json_data":{"x":1}}. Text
                // that is not a JSON object stops the upload with INVALID_JSON.
                array.put(new JSONObject().put("label", log.label).put("json_data", new JSONObject(log.jsonData)));
            }
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_JSON, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("logs", array);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setPath(path).setMethod(1)
                .setBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(delegate));
    }
}
