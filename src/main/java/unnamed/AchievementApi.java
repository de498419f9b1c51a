/*
 * Sends achievement requests to the Sakasho API with SakashoRequest.send, which logs in again and
 * sends once more on a 401; each answer reaches the caller through CookedResponseDelegate. The
 * calls that take keys check them with ArgValidator first, so a null or empty array, or a null or
 * empty key, is answered with INVALID_ARGUMENT and nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Achievement 情報の参照と、達成報酬の受け取りを行う API です。
 * (The claim that also saves player data is RepeatedAchievementApi.updatePlayerAchievements.)
 */
public class AchievementApi {
    private static final String TAG = "AchievementApi";

    private AchievementApi() {
    }

    /**
     * Achievement の一覧を取得します。
     */
    public static void getAchievements(ResponseCallback delegate) {
        // The default method 0 makes this a GET with no body.
        new SakashoRequest().setPath("/v1/achievements").send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したキーの Achievement の情報を取得します。
     */
    public static void getAchievementRecords(String[] keys, ResponseCallback delegate) {
        try {
            ArgValidator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // All keys go into one path segment, joined by StringUtil.join with commas.
        new SakashoRequest().setPath("/v1/achievements/" + StringUtil.join(keys, ","))
                .send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したキーの Achievement を達成し、報酬を受け取ります。
     */
    public static void claimAchievementPrizes(String[] keys, ResponseCallback delegate) {
        try {
            ArgValidator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The body is {"keys": [...]} with the keys in the array's order.
        JSONObject jsonReq = new JSONObject();
        try {
            JSONArray keysArray = new JSONArray();
            for (String key : keys) {
                keysArray.put(key);
            }
            jsonReq.put("keys", keysArray);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        // Method 1 sends a POST to the same path that getAchievements reads with a GET, so the
        // method alone tells the server to claim.
        new SakashoRequest().setPath("/v1/achievements").setMethod(1)
                .setBody(new CookedRequestBody(jsonReq.toString()))
                .send(new CookedResponseDelegate(delegate));
    }
}
