/*
 * Asks the server for a player token for game server linkage, sending method code 1 with no body
 * to /v1/game_server_linkage/player_token and handing the reply to the caller's callback through a
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * ゲームサーバー連携用のプレイヤートークンを扱う API です。
 */
public class PlayerTokenApi {

    private static final String logTag = "PlayerTokenApi";

    /**
     * ゲームサーバー連携用のプレイヤートークンを要求します。
     * 
     * @param callback
     *            結果通知
     */
    public static void getPlayerToken(ResponseCallback callback) {

	StringBuilder apiUrl = new StringBuilder();
	apiUrl.append("/v1/game_server_linkage")
		.append("/player_token");

	new SakashoRequest().setPath(apiUrl.toString())
		.setMethod(1)
		.send(new CookedResponseDelegate(callback));
    }

    private PlayerTokenApi() {
    }
}
