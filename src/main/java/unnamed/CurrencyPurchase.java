/*
 * Builds and sends a virtual-currency purchase request for one product. The constructor fixes the
 * product id, quantity, client currency id and callback. Each send method turns these into a JSON
 * body and gives it to a SakashoRequest, whose response reaches the callback through
 * CookedResponseDelegate. purchase posts to /v2/virtual_currency. purchaseWithSavedData first
 * checks the backup ids and parses the saved data, then adds that data to the body and puts the
 * comma-joined backup ids in the path. Any failure before sending goes through ErrorResponder to
 * the same callback, and no request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仮想通貨の購入リクエスト。保存データ付リクエストも担う
 */
public class CurrencyPurchase
{

	private static String TAG = "CurrencyPurchase";

	final private int productId;
	final private int quantity;
	final private ResponseCallback callback;
	final private int clientVirtualCurrencyId;

	/**
	 * Only stores the arguments; nothing is checked here, so each send method validates what it
	 * uses.
	 */
	public CurrencyPurchase(int productId, int quantity, int clientVirtualCurrencyId, ResponseCallback callback)
	{
		super();
		this.productId = productId;
		this.quantity = quantity;
		this.callback = callback;
		this.clientVirtualCurrencyId = clientVirtualCurrencyId;
	}

	/**
	 * 購入リクエストを送信する
	 */
	public void purchase()
	{
		new StringBuilder("currencyPurchase(").append(productId).append(", ")
				.append(quantity).append(", ")
				.append(clientVirtualCurrencyId).append(")");

		JSONObject body = new JSONObject();

		try {
			body.put("product_id", productId);
			body.put("quantity", quantity);
			body.put("client_virtual_currency_id", clientVirtualCurrencyId);
		}
		catch (JSONException exception) {
			// A JSONException while filling the body is passed on with its message, and the method
			// returns without sending a request.
			ErrorResponder.sendError(callback, exception.getMessage());
			return;
		}

		// The path and method code 1 are fixed, and the callback receives the server response
		// through CookedResponseDelegate.
		new SakashoRequest()
				.setPath("/v2/virtual_currency")
				.setMethod(1)
				.setBody(new CookedRequestBody(body.toString()))
				.send(new CookedResponseDelegate(callback));
	}

	/**
	 * 保存データ付きで購入リクエストを送信する
	 *
	 * @param backupVcIds
	 * @param playerSavedData 保存データ (JSON)
	 * @param doesNotDeleteBackup
	 */
	public void purchaseWithSavedData(String[] backupVcIds, String playerSavedData, boolean doesNotDeleteBackup)
	{
		try {
			// The backup ids are checked first, so a rejected array becomes INVALID_ARGUMENT
			// before the saved data is parsed.
			ArgValidator.validate(backupVcIds);
		}
		catch (IllegalArgumentException ex) {
			ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		new StringBuilder("currencyPurchase(").append(productId).append(", ")
				.append(quantity).append(", ")
				.append(clientVirtualCurrencyId).append(")");

		JSONObject playerSavedDataJson;
		try {
			// playerSavedData must parse as a JSON object, otherwise INVALID_JSON (a missing one
			// too). It is embedded as an object, not as a string.
			playerSavedDataJson = new JSONObject(playerSavedData);
		}
		catch (JSONException | NullPointerException exception) {
			ErrorResponder.sendError(callback, ErrorCode.INVALID_JSON, null);
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("product_id", productId);
			body.put("quantity", quantity);
			body.put("client_virtual_currency_id", clientVirtualCurrencyId);
			body.put("player_saved_data", playerSavedDataJson);

		}
		catch (JSONException exception) {
			ErrorResponder.sendError(callback, exception.getMessage());
			return;
		}

		// The ids are joined with commas by StringUtil.join and become the last path segment.
		String joinedBackupVcIds = StringUtil.join(backupVcIds, ",");

		// The dont_delete query is always part of the path; doesNotDeleteBackup only switches the
		// method code, 1 when true and 4 when false.
		new SakashoRequest()
				.setPath("/v2/virtual_currency/" + joinedBackupVcIds
						+ "?dont_delete=true")
				.setMethod(doesNotDeleteBackup ? 1 : 4)
				.setBody(new CookedRequestBody(body.toString()))
				.send(new CookedResponseDelegate(callback));
	}

}
