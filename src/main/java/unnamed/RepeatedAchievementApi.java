/*
 * Wraps the repeated achievement endpoints as static calls that send through
 * CookedResponseDelegate to the caller's callback. Listing and lookup are reads, and lookup keys
 * are joined into the path. Incrementing posts {"keys":[...]} with method code 1.
 * updatePlayerAchievements parses the caller's JSON string, then sends the keys, that object and a
 * merge flag to a per-player achievements path. Invalid arguments report INVALID_ARGUMENT and JSON
 * build failures report "Can't make JSON."; either way no request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repeated Achievement 情報の参照と更新を行う API です。
 *
 */
public class RepeatedAchievementApi {
    private static final String TAG = "RepeatedAchievementApi";

    private RepeatedAchievementApi() {
    }

    /**
     * Repeated Achievement の一覧を取得します。
     *
     * @param delegate
     */
    public static void listRepeatedAchievements(ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/repeated_achievements")
                         .send(new CookedResponseDelegate(delegate));
    }

    /**
     * Repeated Achievement の情報を取得します。
     *
     * @param keys Repeated Achievement のキーの配列です。
     * @param delegate
     */
    public static void getRepeatedAchievements(String[] keys,
                                               ResponseCallback delegate) {
        try {
            ArgValidator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // Keys form one comma-separated path segment, so keys {a, b} request
        // /v1/repeated_achievements/a,b.
        String path = StringUtil.join(keys, ",");
        new SakashoRequest().setPath("/v1/repeated_achievements/" + path)
                         .send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したキーの Repeated Achievement をサーバーに送信します。
     *
     * @param keys Repeated Achievement のキーの配列です。
     * @param delegate
     */
    public static void incrementRepeatedAchievements(String[] keys,
                                                     ResponseCallback delegate) {
        try {
            ArgValidator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject jsonReq = new JSONObject();
        try {
            JSONArray keysArray = new JSONArray();
            // Keys are copied in order with duplicates kept, so {a, a} sends ["a","a"].
            for (int i = 0; i < keys.length; i++) {
                keysArray.put(keys[i]);
            }
            jsonReq.put("keys", keysArray);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        // Incrementing posts to the same path as listing; the two differ by method code 1 and the
        // body.
        new SakashoRequest().setPath("/v1/repeated_achievements")
            .setMethod(1)
            .setBody(new CookedRequestBody(jsonReq.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * プレイヤーの Achievement を更新します。
     *
     * @param keys Achievement のキーの配列です。
     * @param playerIds 更新するプレイヤーIDの配列です。
     * @param receivedAchievementJsonStr player_saved_data として送る JSON オブジェクト文字列です。
     * @param doMerge as_received として送る値です。
     * @param influencePlayerSavedData {@code true} ならメソッド 2、{@code false} ならメソッド 4 でリクエストします。
     * @param delegate
     */
    public static void   updatePlayerAchievements(
        String[] keys, String[] playerIds,
        String receivedAchievementJsonStr, boolean doMerge,
        boolean influencePlayerSavedData, ResponseCallback delegate) {
        JSONObject json;
        try {
            ArgValidator.validate(keys);
            ArgValidator.validate(playerIds);
            ArgValidator.validate(receivedAchievementJsonStr);
            // Parsing sits in the same try, so a string that is not a JSON object is rejected with
            // INVALID_ARGUMENT, like a failed validation, before any path is built.
            json = new JSONObject(receivedAchievementJsonStr);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Player ids are comma-joined into the path, so ids {7, 8} give
        // /v2/player/7,8/achievements.
        StringBuilder path = new StringBuilder()
            .append("/v2/player/")
            .append(StringUtil.join(playerIds, ","))
            .append('/').append("achievements");

        JSONObject jsonReq = new JSONObject();
        int httpMethod;
        try {
            JSONArray keysArray = new JSONArray();
            for (int i = 0; i < keys.length; i++) {
                keysArray.put(keys[i]);
            }
            jsonReq.put("keys", keysArray);
            // The parsed object is embedded as a nested JSON value, not as the original string.
            jsonReq.put("player_saved_data", json);
            jsonReq.put("as_received", doMerge);
            // influencePlayerSavedData picks method code 2 when true and 4 when false; this choice
            // cannot throw and only sits inside the try.
            httpMethod = influencePlayerSavedData ?
                2 : 4;
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setPath(path.toString())
            .setMethod(httpMethod)
            .setBody(new CookedRequestBody(jsonReq.toString()))
            .send(new CookedResponseDelegate(delegate));
    }
}
