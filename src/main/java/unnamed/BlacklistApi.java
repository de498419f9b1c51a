/*
 * Wraps the player blacklist endpoints as static calls, each building a SakashoRequest path, an
 * optional JSON body and a method code, and sending it with the caller's ResponseCallback wrapped
 * in CookedResponseDelegate. Reads use the default method. Adding and removing share
 * sendPlayerIds, which validates the id array, caps it at 1000 entries and sends
 * {"player_ids":[...]}. Argument and JSON errors are reported through ErrorResponder, and then no
 * request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブラックリストへのアクセスを提供するAPIです。
 *
 */
public class BlacklistApi {
    private static final String TAG = "BlacklistApi";

    private BlacklistApi() {
    }

    /**
     * ブラックリストを1ページ分取得します。
     *
     * @param page リストの表示ページです。
     * @param itemPerPage １ページあたりの表示アイテム件数です。
     * @param delegate
     */
    public static void getBlacklistPage(int page, int itemPerPage, ResponseCallback delegate) {
        // Page and size go straight into the query, with no range check here; page 2 with 20 items
        // gives /v1/player_blacklist?page=2&ipp=20.
        new SakashoRequest().setPath("/v1/player_blacklist?page=" + page + "&ipp=" + itemPerPage)
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * プレイヤーのブラックリストステータスを取得します。
     *
     * @param playerId 取得する対象のプレイヤーIDです。
     * @param delegate
     */
    public static void getBlacklistEntry(int playerId, ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/player_blacklist/" + playerId)
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * プレイヤーがブラックリストに登録されているか確認します。
     *
     * @param playerId ブラックリストに登録されているかチェックしたいプレイヤーです。
     * @param delegate
     */
    public static void checkBlacklisted(int playerId, ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/player_blacklist/blacklist/" + playerId + "/blacklisted")
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * １人以上の任意のプレイヤーをブラックリストに追加します。
     *
     * @param playerIds 登録対象のプレイヤーIDです。
     * @param delegate
     */
    public static void addToBlacklist(int[] playerIds, ResponseCallback delegate) {
        // Method code 1 on the base path adds; removal uses code 2 on the /remove path.
        sendPlayerIds(playerIds, "/v1/player_blacklist", 1,
                      delegate);
    }

    /**
     * １人以上の任意のプレイヤーをブラックリストから取り除きます。
     *
     * @param playerIds 削除対象のプレイヤーIDです。
     * @param delegate
     */
    public static void removeFromBlacklist(int[] playerIds, ResponseCallback delegate) {
        sendPlayerIds(playerIds, "/v1/player_blacklist/remove", 2,
                      delegate);
    }

    /**
     * Validation runs first, so a rejected array never reaches the length check or the loop.
     */
    private static void sendPlayerIds(int[] playerIds, String path, int method,
                                      ResponseCallback delegate) {
        try {
            ArgValidator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // 一度に送れるのは1000件まで
        if (playerIds.length > 1000) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // Ids keep their array order and duplicates stay, so {4, 4, 9} becomes [4,4,9].
        JSONArray array = new JSONArray();
        for (int id : playerIds) {
            array.put(id);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("player_ids", array);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, ErrorCode.UNEXPECTED_ERROR, null);
            return;
        }
        new SakashoRequest().setPath(path).setBody(new CookedRequestBody(json.toString()))
            .setMethod(method).send(new CookedResponseDelegate(delegate));
    }
}
