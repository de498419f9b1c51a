/*
 * Starts IcanGoogleBillingActivity with the purchase details as intent extras and keeps the
 * callback in a static field, because the callback interface cannot travel inside an intent.
 */
package com.pribeza.googlebillingjavaversion;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pribeza.googlebillingjavaversion.listener.PurchaseCallBack;

public class WecanIAP {

    /**
     * One shared slot: each startPurchase replaces the callback stored by the previous call.
     */
    public static PurchaseCallBack purchaseCallBack;

    public static void startPurchase(@NonNull Activity activity, String base64PublicKey, int gameId, String account, String toAccount,
                                     String sid, String productId, String extra, @NonNull PurchaseCallBack purchaseCallBack) {
        WecanIAP.purchaseCallBack = purchaseCallBack;
        activity.startActivity(new Intent(activity, IcanGoogleBillingActivity.class)
                .putExtra("base64PublicKey", base64PublicKey)
                .putExtra("game_id", gameId)
                .putExtra("account", account)
                .putExtra("to_account", toAccount)
                .putExtra("sid", sid)
                .putExtra("product_id", productId)
                .putExtra("extra", extra));
    }
}
