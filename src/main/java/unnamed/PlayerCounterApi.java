/*
 * Wraps the player counter endpoints as static calls that build a path, an optional JSON body and
 * a method code, then send through CookedResponseDelegate to the caller's callback. Single reads
 * put the master name and player ids in the URL. Updates and batch reads post JSON with method
 * code 2, and the batch calls turn each PlayerCounterInfo or PlayerCounterTarget into one array
 * element. Failed argument checks report INVALID_ARGUMENT and JSON build failures report "System
 * error"; in both cases nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤーカウンタのマスター定義、及びプレイヤーカウンタにアクセスする機能を提供するAPIです。
 *
 */
public class PlayerCounterApi {
    private static final String TAG = "PlayerCounterApi";

    private PlayerCounterApi() {
    }

    /**
     * 複数プレイヤーにおける指定PlayerCounterマスターのカウンタを取得します。
     *
     * @param masterName 取得するPlayerCounterマスター名です。
     * @param playerIds 取得する対象プレイヤーのIDの配列です。
     * @param delegate
     */
    public static void getMasterCountersForPlayers(String masterName, int[] playerIds,
                                                   ResponseCallback delegate) {
        // Both checks share one handler, so a bad name or a bad id array gives the same
        // INVALID_ARGUMENT error.
        try {
            ArgValidator.validate(masterName);
            ArgValidator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The ids joined by BodyCodec.join with "," form the single player_ids query value, placed
        // after the master name in the path.
        String ids = BodyCodec.join(playerIds, ",");
        new SakashoRequest().setPath(
            "/v1/player_counter/masters/" + masterName + "?player_ids=" + ids)
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * PlayerCounterマスター情報のリストを取得します。
     *
     * @param label リスト取得対象とするラベルです。{@code null} なら指定しません。
     * @param page リストの表示ページです。
     * @param itemPerPage １ページあたりの表示アイテム件数です。
     * @param delegate
     */
    public static void listMasterCounters(Integer label, int page, int itemPerPage,
                                          ResponseCallback delegate) {
        // Label is optional. Page 1, 10 items and label 3 give
        // /v1/player_counter/masters?page=1&ipp=10&label=3, while a null label drops the &label
        // part.
        StringBuilder path = new StringBuilder("/v1/player_counter");
        path.append("/masters?page=").append(page).append("&ipp=").append(itemPerPage);
        if (label != null) {
            path.append("&label=").append(label.intValue());
        }
        new SakashoRequest().setPath(path.toString()).send(new CookedResponseDelegate(delegate));
    }

    /**
     * PlayerCounterマスターと、参照のためのキーとして使用するプレイヤーIDを渡し、
     * 任意の数値を増減させることによってカウンタ情報の加算/減算をします。
     *
     * @param masterName 更新対象とするPlayerCounterマスター名です。
     * @param playerId 更新対象とするプレイヤーです。
     * @param countDelta 増加/減少させるカウンタの値です。
     * @param delegate
     */
    public static void updateMasterCount(String masterName, int playerId, int countDelta,
                                         ResponseCallback delegate) {
        // Only the master name is validated; playerId and countDelta go into the body as given,
        // zero or negative deltas included.
        try {
            ArgValidator.validate(masterName);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder("/v1/player_counter");
        path.append("/masters/").append(masterName);
        JSONObject json = new JSONObject();
        try {
            json.put("player_id", playerId);
            json.put("count_delta", countDelta);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        // The body is {"player_id":...,"count_delta":...}, sent to
        // /v1/player_counter/masters/<name> with method code 2.
        new SakashoRequest().setPath(path.toString()).setMethod(2).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * １つ以上の PlayerCounterマスターと、参照のためのキーとして使用するプレイヤーIDを渡し、
     * 任意の数値を増減させることによってカウンタ情報の加算/減算をします。
     * １つ以上のカウンタ情報の一括更新が可能です。
     *
     * @param counterUpdateInfo
     * @param delegate
     */
    public static void multiUpdateCounters(PlayerCounterInfo[] counterUpdateInfo,
                                           ResponseCallback delegate) {
        try {
            // checkArray checks the array itself; the fields of each element are copied into JSON
            // as they are.
            ArgValidator.checkArray(counterUpdateInfo);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The path is fixed at /v1/player_counter/multi_update and carries no query.
        StringBuilder path = new StringBuilder().append("/v1/player_counter");
        path.append("/multi_update");
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Each element becomes one object with player_id, player_counter_master_name and
            // count_delta, kept in input order, so two entries give a two-element
            // counter_update_info array.
            for (int i = 0; i < counterUpdateInfo.length; i++) {
                JSONObject element = new JSONObject();
                PlayerCounterInfo info = counterUpdateInfo[i];
                element.put("player_id", info.playerId);
                element.put("player_counter_master_name", info.masterName);
                element.put("count_delta", info.countDelta);
                array.put(element);
            }
            json.put("counter_update_info", array);
        } catch (JSONException e) {
            // A JSONException from any element abandons the whole batch, and no part of it is
            // sent.
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        new SakashoRequest().setPath(path.toString()).setMethod(2).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * プレイヤーIDとPlayerCounterマスター名のリストを渡し、
     * その指定されたPlayerCounterマスターの数値を取得します。
     *
     * @param targets 取得対象とするカウンタ情報です。
     * @param delegate
     */
    public static void multiGetCounters(PlayerCounterTarget[] targets,
                                        ResponseCallback delegate) {
        try {
            ArgValidator.checkArray(targets);
            // Every target's masterNames array is validated too, and one bad target rejects the
            // whole batch.
            for (int i = 0; i < targets.length; i++) {
                ArgValidator.validate(targets[i].masterNames);
            }
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder().append("/v1/player_counter");
        path.append("/multi_get");
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < targets.length; i++) {
                JSONObject element = new JSONObject();
                PlayerCounterTarget target = targets[i];
                element.put("player_id", target.playerId);
                JSONArray names = new JSONArray();
                // Master names keep their order inside each target, so player 5 with names {a, b}
                // becomes {"player_id":5,"player_counter_master_names":["a","b"]}.
                for (int j = 0; j < target.masterNames.length; j++) {
                    names.put(target.masterNames[j]);
                }
                element.put("player_counter_master_names", names);
                array.put(element);
            }
            json.put("target_counters", array);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        // The batch read is also posted with method code 2 to /v1/player_counter/multi_get, with
        // all targets under target_counters.
        new SakashoRequest().setPath(path.toString()).setMethod(2).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }
}
