/*
 * Wraps payment calls in static methods that share one PaymentApi instance, which initialize
 * creates and dispose clears. That instance holds the PaymentManager used for in-app billing and a
 * flag that is set once billing setup succeeds. Product listing and currency purchase choose a
 * path from the build type (SakashoSystem.dependsOnRalnevan) and the currency id: they reject
 * through ErrorResponder, send a plain SakashoRequest, or hand off to PaymentManager,
 * IabPurchaseManager, DebitPurchase or CurrencyPurchase. Purchases and billing setup are posted
 * through SakashoSystem.runOnMainThread. Recovery calls getProducts with a reserved currency id
 * and, on success, posts PaymentApiRecoveryRunnable.
 */
package unnamed;

import android.content.Context;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金関連APIのラッパー
 */
public class PaymentApi {

    static String TAG = "PaymentApi";

    /**
     * Null before initialize and again after dispose.
     */
    static PaymentApi instance;

    /**
     * Must run before any other static method here, since they read instance directly.
     * IabPurchaseManager is initialized before the shared instance is created.
     */
    public static boolean initialize(Context context)
    {
        IabPurchaseManager.initialize();
        instance = new PaymentApi(context);
        return true;
    }

    private PaymentApi(Context context)
    {
        // The PaymentManager is built from the given Context; dispose later releases it and sets
        // this field to null.
        billing = new PaymentManager(context);
    }

	/**
	 * Returns null on Ralnevan builds, where no public key is read. The returned callback writes
	 * into instance.billing, so config must be loaded after initialize.
	 */
	public static AppSettings.JsonExtension createPublicKeyCallback()
	{
		if(SakashoSystem.dependsOnRalnevan()) return null;
		return new AppSettings.JsonExtension() {
			@Override
            public void onConfigLoaded(JSONObject obj)
            	throws JSONException
            {
				// The value read under android_game_base64_encoded_public_key is passed straight
				// to setPublicKey, whatever JsonUtil.getString returns for it.
				String publicKey = JsonUtil.getString(obj, "android_game_base64_encoded_public_key");
				instance.billing.setPublicKey(publicKey);
			}
		};
	}

    /**
     * Set in the constructor and cleared by dispose.
     */
    PaymentManager billing;
    /**
     * False until PaymentApiSetupListener sees a successful setup; ensureSetup answers at once
     * only when this is true.
     */
    boolean setupDone;

    /**
     * 外に提供するメソッド用
     */
    public static void ensureSetup(final ResponseCallback callback)
    {
        PaymentApi api = instance;
        
        if (api.setupDone) {
            if (callback != null) {
                // An already finished setup reports 200 with no headers and an empty body, the
                // same shape PaymentApiSetupListener sends after a fresh setup.
                callback.onSuccess(200, new ResponseHeader[0], BodyCodec.EMPTY_BODY);
            }
            return;
        }
        
        // セットアップ：IABサービスに接続する
        
        // setupDone becomes true only in PaymentApiSetupListener on success. Until then, every
        // call here hands a new PaymentApiSetupRunnable to SakashoSystem.runOnMainThread.
        SakashoSystem.runOnMainThread(new PaymentApiSetupRunnable(api, callback));
    }

    /**
     * Package-level access to the billing manager of the shared instance.
     */
    static PaymentManager getBilling()
    {
        return instance.billing;
    }

    /**
     * Currency rules: 0 is rejected as missing. Ralnevan builds accept only 1. Other builds reject 1
     * (NOT_SUPPORTED) and 3 (UNSUPPORTED_CURRENCY), and send 2 through PaymentManager. Any other
     * id goes through a plain request.
     */
    public static void getProducts(final int currencyId,
                                   final Integer lotLabel, // nullable
                                   final int productType,
                                   final String masterGroupName, // nullable
                                   final int page,
                                   final int itemsPerPage,
                                   final ResponseCallback callback)
    {
        // Zero is checked before the build type, so every build rejects it.
        if (currencyId == 0) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, "currencyId not specified");
            return;
        }

        if (SakashoSystem.dependsOnRalnevan()) {
            if (currencyId != 1) {
                ErrorResponder.sendError(callback, ErrorCode.NOT_SUPPORTED, null);
                return;
            }

            // Ralnevan form, where masterGroupName is ignored. Example: page 1, ipp 20, label 5,
            // productType 1 gives "/v1/payment/products?page=1&ipp=20&label=5&lot=true".
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/payment/").append("products")
                    .append("?page=").append(page)
                    .append("&ipp=").append(itemsPerPage);
            if (lotLabel != null) {
                sb.append("&label=").append(lotLabel);
            }
            String typeStr;
            // Only productType 0 and 1 exist on this path; they become the lot flag, and any other
            // type ends the call before a request is made.
            switch (productType) {
                case 0:
                    typeStr = "&lot=false";
                    break;
                case 1:
                    typeStr = "&lot=true";
                    break;
                default:
                    ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, "Unsupported productType: " + productType);
                    return;
            }
            sb.append(typeStr);

            // No setMethod call is made, so the request uses SakashoRequest's default method.
            new SakashoRequest().setPath(sb.toString()).send(new CookedResponseDelegate(callback));
            return;
        }

        if (currencyId == 1) {
            ErrorResponder.sendError(callback, ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        if (currencyId == 3) {
            ErrorResponder.sendError(callback, ErrorCode.UNSUPPORTED_CURRENCY, null);
            return;
        }

        // currencyId 2 is sent to the server as currency_id=3. Example: currencyId 2, page 1, ipp
        // 0 gives "/v2/payment/products?page=1&ipp=0&currency_id=3".
        StringBuilder sb = new StringBuilder();
        sb.append("/v2/payment/").append("products")
                .append("?page=").append(page)
                .append("&ipp=").append(itemsPerPage)
                .append("&currency_id=").append(currencyId == 2 ? 3 : currencyId);
        if (lotLabel != null) {
            sb.append("&label=").append(lotLabel);
        }
        // A masterGroupName is allowed only with productType 3; with types 0 to 2, which are
        // otherwise valid, its presence is an error.
        if (masterGroupName != null
                && productType != 3) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, "Unsupported productType with masterGroupName: " + productType);
            return;
        }
        // Types 0, 1 and 2 pass through unchanged as type=N. Example: type 1 appends "&type=1".
        switch (productType) {
            case 0: // fall-through
            case 1: // fall-through
            case 2: // fall-through
                sb.append("&type=").append(productType);
                break;
            case 3:
                try {
                    // Type 3 needs a masterGroupName that ArgValidator.validate accepts. The
                    // name is URL-encoded because it is free text placed in the query.
                    ArgValidator.validate(masterGroupName);
                } catch(IllegalArgumentException ex) {
                    ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, "masterGroupName required");
                    return;
                }
                sb.append("&type=").append(productType)
                        .append("&master_group_name=").append(StringUtil.urlEncode(masterGroupName));
                break;
            default:
                ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, "Unsupported productType: " + productType);
                return;
        }

        // Only currency 2 goes through PaymentManager.requestPath, wrapped in
        // BillingRequestCallback. Other ids, such as 98 and 99 used by recovery, go out as a plain
        // request.
        if (currencyId == 2) {
            PaymentManager billing = instance.billing;
            
            PaymentManager.requestPath(sb.toString(), new BillingRequestCallback(callback));
        }

        else {
            new SakashoRequest().setPath(sb.toString()).send(new CookedResponseDelegate(callback));
        }
    }

    /** 
     * @param productId 商品ID
     * @param quantity 購入する商品数
     * @param clientVirtualCurrencyId クライアント側の仮想通貨種別
     * @param callback レスポンスリスナー
     */
    public static void purchaseCurrency(final int productId,
                                        final int quantity,
                                        final int clientVirtualCurrencyId,
                                        final ResponseCallback callback)
    {
        // The whole choice of path runs inside the Runnable given to
        // SakashoSystem.runOnMainThread, so every error reaches the callback from there, not from
        // the caller's thread.
        SakashoSystem.runOnMainThread(new Runnable() {
            public void run()
            {
                // Ralnevan accepts only currency 1, via DebitPurchase. Elsewhere: 1 is rejected, 2
                // goes to Google Play with quantity exactly 1, 3 and any id below 100 are
                // UNSUPPORTED_CURRENCY, and ids of 100 and up go to CurrencyPurchase. Example:
                // currency 2 with quantity 3 gives INVALID_ARGUMENT.
                if (SakashoSystem.dependsOnRalnevan()) {
                    if (clientVirtualCurrencyId != 1) {
                        ErrorResponder.sendError(callback, ErrorCode.NOT_SUPPORTED, null);
                        return;
                    }
                    // DebitPurchase receives the quantity unchecked; only the Google Play path
                    // limits it.
                    new DebitPurchase(productId, quantity, callback).requestPurchase();

                } else {
                    if (clientVirtualCurrencyId == 1) {
                        ErrorResponder.sendError(callback, ErrorCode.NOT_SUPPORTED, null);
                        return;
                    }
                    if (clientVirtualCurrencyId == 2) {
                        // 外部課金は1 itemのみ可能
                        if (quantity != 1) {
                            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
                            return;
                        }
                        // At this point quantity is always 1 because of the check above.
                        IabPurchaseManager.purchase(PaymentApi.instance.billing, productId, quantity, callback);
                        return;
                    }
                    if (clientVirtualCurrencyId == 3 || clientVirtualCurrencyId < 100) {
                        ErrorResponder.sendError(callback, ErrorCode.UNSUPPORTED_CURRENCY, null);
                        return;
                    }
                    new CurrencyPurchase(productId, quantity, clientVirtualCurrencyId, callback).purchase();
                }
            }
        });
    }

    /**
     * @param productId 商品ID
     * @param quantity 購入する商品数
     * @param clientVirtualCurrencyId クライアント側の仮想通貨種別
     * @param backupVcIds
     * @param playerSavedData
     * @param doesNotDeleteBackup
     * @param callback レスポンスリスナー
     */
    public static void purchaseCurrencyWithSavedData(final int productId,
                                                     final int quantity,
                                                     final int clientVirtualCurrencyId,
                                                     final String[] backupVcIds,
                                                     final String playerSavedData,
                                                     final boolean doesNotDeleteBackup,
                                                     final ResponseCallback callback)
    {
        SakashoSystem.runOnMainThread(new Runnable() {
            public void run()
            {
                // Saved-data purchase has no Ralnevan path.
                if (SakashoSystem.dependsOnRalnevan()) {
                    ErrorResponder.sendError(callback, ErrorCode.NOT_SUPPORTED, null);
                    return;
                }

                // Only client ids of 100 and up are allowed. Lower ids, including 1, 2 and 3, get
                // INVALID_ARGUMENT here, not the NOT_SUPPORTED or UNSUPPORTED_CURRENCY that
                // purchaseCurrency gives.
                if (clientVirtualCurrencyId >= 100) {
                    new CurrencyPurchase(productId, quantity,
                            clientVirtualCurrencyId, callback)
                            .purchaseWithSavedData(backupVcIds, playerSavedData,
                                    doesNotDeleteBackup);
                }

                else {
                    ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
                }
            }
        });
    }

    public static void getLotBoxMaster(int productId,
                                       int round,
                                       ResponseCallback callback)
    {
        // No argument is checked. Example: productId 7 and round 2 give
        // "/v1/payment/lot_products/7/box_master?round=2".
        new SakashoRequest()
                .setPath("/v1/payment/lot_products/" + productId +
                        "/box_master?round=" + round)
                .send(new CookedResponseDelegate(callback));
    }

    public static void getPlayerBox(int productId, ResponseCallback callback)
    {
        new SakashoRequest()
                .setPath("/v1/payment/lot_products/" + productId + "/player_box")
                .send(new CookedResponseDelegate(callback));
    }

    public static void upgradePlayerBox(int productId, ResponseCallback callback)
    {
        // This is the only player-box call that sets a method code (2); the other two use the
        // default.
        new SakashoRequest()
                .setPath("/v1/payment/lot_products/" + productId +
                        "/player_box/upgrade")
                .setMethod(2)
                .send(new CookedResponseDelegate(callback));
    }

    public static void
    getVirtualCurrencyBalances(int[] virtualCurrencyIds,
                               ResponseCallback callback)
    {
        try {
            // A rejected array stops here with INVALID_ARGUMENT, before any path is built.
            ArgValidator.validate(virtualCurrencyIds);
        } catch(IllegalArgumentException ex) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder sb = new StringBuilder()
                .append("/v2/virtual_currency/balances/");
        // A comma goes before every element after the first. Example: {10, 20} gives
        // "/v2/virtual_currency/balances/10,20".
        for (int i = 0; i < virtualCurrencyIds.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(virtualCurrencyIds[i]);
        }
        new SakashoRequest().setPath(sb.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /** 課金復旧処理 (runRecoveryProcess(false, false, callback) 相当) */
    public static void recover(ResponseCallback callback)
    {
        runRecoveryProcess(false, false, callback);
    }

    /** 実処理起動*/
    private static void runRecoveryProcess(final boolean forceToFinish, final boolean usesCache, final ResponseCallback callback)
    {

        // Wraps the caller's callback. A successful product fetch does not reach the caller
        // directly; it posts PaymentApiRecoveryRunnable, which gets the original callback. Errors
        // pass straight through.
        ResponseCallback recoveryCallback = new ResponseCallback() {
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body)
            {
                SakashoSystem.runOnMainThread(new PaymentApiRecoveryRunnable(forceToFinish, callback));
            }

            public void onError(int statusCode, String errorCode, byte[] body)
            {
                // A null callback is allowed; errors are then dropped.
                if (callback != null) {
                    callback.onError(statusCode, errorCode, body);
                }
            }

            public int getCallbackId()
            {
                // With no callback the id falls back to 0.
                if (callback != null) {
                    return callback.getCallbackId();
                } else {
                    return 0;
                }
            }
        };

        // 98 and 99 are neither 1 nor 3, so off Ralnevan they take the v2 path. Example:
        // recoverForced requests "/v2/payment/products?page=1&ipp=0&currency_id=99&type=1". On
        // Ralnevan builds any id other than 1 gets NOT_SUPPORTED.
        getProducts((forceToFinish) ? 99 : 98, usesCache ? 1 : null, 1, null, 1, 0, recoveryCallback);
    }

	/**
	 * 購入データの検証
	 *
	 * @param receipt 購入データ
	 * @return 検証結果
	 */
	public static boolean verifyPurchaseData(String receipt)
	{
		// Ralnevan builds accept every receipt. Otherwise the answer comes from
		// PaymentManager.hasKey.
		if(SakashoSystem.dependsOnRalnevan()) return true; // 常に正
		// Calls the static PaymentManager.hasKey, so it does not read the shared instance.
		return PaymentManager.hasKey(receipt);
	}

	/** 課金処理の後始末 */
    public static void dispose()
    {
        // A second call finds instance null and does nothing.
        if (instance != null) {
        	PaymentApi api = instance;
            if (api.billing != null) {
                // The manager is disposed before both references are dropped.
                api.billing.dispose();
                api.billing = null;
            }
            instance = null;
        }
    }

    /**
     * 商品group毎の購入個数を返す
     * @param productGroupIds 商品グループID一覧
     * @param callback レスポンスリスナー
     */
    public static void getProductsBoughtQuantityByGroup(
            int[] productGroupIds, ResponseCallback callback)
    {
        try {
            ArgValidator.validate(productGroupIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The group ids are joined with commas by BodyCodec.join and become the last path segment.
        String ids = BodyCodec.join(productGroupIds, ",");
        new SakashoRequest()
                .setPath("/v2/payment/products_bought_quantity_by_group/" + ids)
                .send(new CookedResponseDelegate(callback));
    }

    public static void recoverForced(ResponseCallback callback)
    {
        // Same as recover except for the forced flag. That flag makes getProducts use currency id
        // 99 and is passed on to PaymentApiRecoveryRunnable as true.
        runRecoveryProcess(true, false, callback);
    }


    public static void recoverWithRetry(ResponseCallback callback)
    {
        // Sets usesCache, which becomes label=1 in the product query, while the id stays 98.
        // Example: "/v2/payment/products?page=1&ipp=0&currency_id=98&label=1&type=1".
        runRecoveryProcess(false, true, callback);
    }

}
