/*
 * Builds player data requests whose target ids travel in the URL path. updatePlayerData validates
 * the player ids, appends optional inventory item ids and a fixed dont_delete flag, and sends the
 * player data string as the body. getPlayers validates both id arrays and sends a read with both
 * lists in the path. Invalid arguments go to ErrorResponder as INVALID_ARGUMENT, and no request is
 * sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * プレイヤーのデータにアクセスする機能を提供します。
 * <p>
 * 個々のプレイヤーに保存されたデータと、プレイヤーのインベントリに入っているアイテムが対象です。
 * </p>
 *
 */
public final class PlayerApi {

    /**
     * プレイヤーのゲームデータとインベントリを更新します。
     * {@code inventoryIds} が {@code null} または空の場合、パスにインベントリは付加されません。
     *
     * @param playerIds 更新対象のプレイヤーIDの配列です。
     * @param playerData プレイヤーデータのJSON文字列です。
     * @param setForFuture {@code true} ならメソッド 2、{@code false} ならメソッド 4 でリクエストします。
     * @param inventoryIds
     * 更新対象のインベントリのインベントリアイテムIDの配列です。
     * @param resultJsonMask レスポンスの内容を絞り込むためのJSON文字列です。
     * 指定された値はサーバーに送信されます。
     * @param delegate
     */
    public static void updatePlayerData(String[] playerIds, String playerData,
                                        boolean setForFuture, int[] inventoryIds,
                                        String resultJsonMask,
                                        ResponseCallback delegate) {
        try {
            ArgValidator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v1/player/");
        path.append(StringUtil.join(playerIds, ","));

        // inventoryIdsが渡されていなければ付加しない
        if (inventoryIds != null && inventoryIds.length > 0) {
            // Inventory ids follow as a separate segment, so inventory ids {3, 9} make the path
            // continue with /inventories/3,9 before the query.
            path.append('/');
            path.append("inventories/");
            for (int i = 0; i < inventoryIds.length; i++) {
                if (i > 0) {
                    path.append(',');
                }
                path.append(inventoryIds[i]);
            }
        }
        // 常にdont_delete
        path.append("?dont_delete=true");

        // setForFuture chooses the method code, 2 when true and 4 when false; playerData and
        // resultJsonMask are passed on unchecked.
        int method = setForFuture ? 2 : 4;
        new SakashoRequest()
            .setPath(path.toString())
            .setMethod(method)
            .setResultJsonMask(resultJsonMask)
            .setBody(new CookedRequestBody(playerData))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * プレイヤーIDとログインIDを指定して、プレイヤーの詳細情報を取得します。
     *
     * @param playerIds 情報を取得するプレイヤーIDの配列です。
     * @param loginIds ログインIDの配列です。
     * @param delegate
     */
    public static void getPlayers(int[] playerIds, String[] loginIds,
                                  ResponseCallback delegate) {
        StringBuilder path = new StringBuilder();
        try {
            ArgValidator.validate(playerIds);
            ArgValidator.validate(loginIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        path.append("/v1/player/");
        // Player ids are written with the same comma loop as the inventory ids in
        // updatePlayerData.
        for (int i = 0; i < playerIds.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            path.append(playerIds[i]);
        }
        // Login ids form one comma-joined segment after the player ids, so ids {1, 2} give
        // /v1/player/1,2/ followed by the joined login ids.
        path.append('/').append(StringUtil.join(loginIds, ","));
        new SakashoRequest().setPath(path.toString())
            .send(new CookedResponseDelegate(delegate));
    }
}
