/*
 * Runs one Google Play in-app purchase from start to finish and reports the outcome to a shared
 * PurchaseCallBack. Order data comes from the launching intent, either as Bundle keys or as an
 * ItemModel parcelable, and is checked before the IabHelper is set up. After setup the activity
 * queries the inventory and consumes any copy of the product the user already owns. It then
 * launches the purchase flow with a Base64 payload and consumes the new purchase. Finally it posts
 * the purchase data and an MD5 verify value to the server through Retrofit. Every failure path
 * calls onFail and then finish, and the afterPurchase flag decides what a finished consumption
 * leads to.
 */
package com.pribeza.googlebillingjavaversion;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.StringUtils;
import com.google.gson.JsonObject;
import com.pribeza.googlebillingjavaversion.api.Iab_Api;
import com.pribeza.googlebillingjavaversion.api.RetrofitComponent;
import com.pribeza.googlebillingjavaversion.api.response.GetData;
import com.pribeza.googlebillingjavaversion.listener.PurchaseCallBack;
import com.pribeza.googlebillingjavaversion.model.ItemModel;
import com.pribeza.googlebillingjavaversion.util.IabBroadcastReceiver;
import com.pribeza.googlebillingjavaversion.util.IabHelper;
import com.pribeza.googlebillingjavaversion.util.IabResult;
import com.pribeza.googlebillingjavaversion.util.Inventory;
import com.pribeza.googlebillingjavaversion.util.Purchase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives inventory-change broadcasts through IabBroadcastListener, so receivedBroadcast can
 * start a new inventory query while the activity is alive.
 */
public class IcanGoogleBillingActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Extra key under which the ItemModel parcelable is read in onCreate.
     */
    private static final String INTENT_DATA = "intent_data";

    /**
     * Passed to launchPurchaseFlow and checked again in onActivityResult, so both places must use
     * the same value.
     */
    private static final int RC_REQUEST = 10001; // arbitrary code, request code for the purchase flow

    private String tag = "GoogleBilling";

    /**
     * Stays 0 if no source sets it; a Bundle without a game_id key also yields 0 from getInt.
     */
    private int game_id = 0;
    private String sid = "";
    private String time = "";
    private String extra = "";
    private String to_account = "";
    private String product_id = "";
    private String account = "";
    /**
     * Order fields filled by one of the two validation methods and then reused for the purchase
     * payload and the server packet, so they must be set before payAppBill runs.
     */
    private String base64EncodedPublicKey = "";

    private IabBroadcastReceiver mBroadcastReceiver;
    private IabHelper mHelper;
    /**
     * False until a purchase of product_id succeeds. While false, a finished consumption starts
     * the purchase flow; once true, it sends the purchase to the server instead.
     */
    private boolean afterPurchase = false;
    private LoadingDialog customProgressDialog = null;
    /**
     * Captured from the purchase result intent in onActivityResult, then sent to the server when
     * the later consumption succeeds.
     */
    private String purchaseData;
    private String dataSignature;

    /**
     * Copied from WecanIAP in onCreate; every outcome reaches it as either onSuccess or onFail.
     */
    private PurchaseCallBack purchaseCallBack = null;

    /**
     * First step after setup. An owned, unconsumed copy of product_id is consumed first, since the
     * store does not sell the same product again while one is owned; otherwise the purchase flow
     * starts directly.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(tag, "Query inventory finished.");

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                // mHelper is set to null in onDestroy, so a callback that arrives after teardown
                // ends here.
                Log.e(tag, "helper is null");
                purchaseCallBack.onFail();
                finish();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(tag, "Failed to query inventory: " + result);
                purchaseCallBack.onFail();
                finish();
                return;
            }

            Log.d(tag, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // If the product is already owned, consume it right away
            Purchase gasPurchase = inventory.getPurchase(product_id);
            // Only the product being bought is looked up, so other owned products are left
            // untouched.
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(tag, "We have gas. Consuming it.");
                try {
                    mHelper.consumeAsync(inventory.getPurchase(product_id), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(tag, "Error consuming gas. Another async operation in progress.");
                    purchaseCallBack.onFail();
                    finish();
                }
                return;
            } else {
                Log.d(tag, "gasPurchase = null or verifyDeveloperPayload(gasPurchase) is false");

                // When a broadcast re-query arrives after the purchase, nothing is launched again;
                // the consumption already started handles the rest.
                if (!afterPurchase) {
                    if (customProgressDialog != null)
                        customProgressDialog.dismiss();

                    // Payload layout is account|to_account|sid|product_id|extra_time. For example,
                    // account "a", to_account "b", sid "0", product "p", extra "e" and time "123"
                    // give "a|b|0|p|e_123" before encoding.
                    String generatedPayload =
                            account + "|" + to_account + "|" + (sid == null ? "0" : sid) + "|" + product_id + "|" + extra + "_" + time;
                    // Flag 0 is Base64.DEFAULT, so the encoded payload includes line breaks, with
                    // a newline at the end.
                    generatedPayload = Base64.encodeToString((generatedPayload).getBytes(), 0);
                    Log.e("Random generatedPayload", ">>>>>" + generatedPayload);

                    try {
                        mHelper.launchPurchaseFlow(IcanGoogleBillingActivity.this, product_id, RC_REQUEST, mPurchaseFinishedListener, generatedPayload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(tag, "mGotInventoryListener error : " + e.getMessage());
                        purchaseCallBack.onFail();
                        finish();
                    }
                }
            }

            // Also reached after consumeAsync or launchPurchaseFlow has only been started, so it
            // does not mean the flow is done.
            Log.d(tag, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Shared by both consumption points: the pre-purchase cleanup started from the inventory query
     * and the post-purchase consumption started from the purchase listener.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);


            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                Log.e(tag, "if we were disposed of in the meantime, quit.");
                purchaseCallBack.onFail();
                finish();
                return;
            }

            // Only the requested product is consumed here, so the consumed
            // sku is not checked.
            if (result.isSuccess()) {
                // Before a purchase: start the purchase flow.
                // After a purchase: report the purchase to the server.
                Log.d(tag, "Consumption successful. Provisioning.");
                // Builds the same payload as the inventory listener, so the format must be changed
                // in both places together.
                if (!afterPurchase) {
                    if (customProgressDialog != null)
                        customProgressDialog.dismiss();

                    String generatedPayload =
                            account + "|" + to_account + "|" + (sid == null ? "0" : sid) + "|" + product_id + "|" + extra + "_" + time;
                    generatedPayload = Base64.encodeToString((generatedPayload).getBytes(), 0);

                    try {
                        mHelper.launchPurchaseFlow(IcanGoogleBillingActivity.this, product_id, RC_REQUEST, mPurchaseFinishedListener, generatedPayload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(tag, "OnConsumeFinishedListener error : " + e.getMessage());
                        purchaseCallBack.onFail();
                        finish();
                    }
                } else {
                    Log.d(tag, "start send to server , purchaseData = " + purchaseData + "dataSignature = " + dataSignature);
                    // Uses the fields stored by onActivityResult. If that method never ran, both
                    // values are still null here.
                    sendDataToServer(purchaseData, dataSignature);
                }
            } else {
                Log.e(tag, "OnConsumeFinishedListener error: Error while consuming :" + result);
                purchaseCallBack.onFail();
                finish();
            }

            Log.d(tag, "End consumption flow.");
        }
    };

    // Listener that's called when a purchase flow finishes
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                // Passes a purchase on only after four checks: the helper still exists, the result
                // succeeded, the payload check passes, and the SKU equals product_id.
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);


                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) {
                        Log.e(tag, "OnIabPurchaseFinishedListener : helper is null");
                        purchaseCallBack.onFail();
                        finish();
                        return;
                    }

                    if (result.isFailure()) {
                        Log.e(tag, "OnIabPurchaseFinishedListener : Error purchasing : " + result.toString());
                        purchaseCallBack.onFail();
                        finish();
                        return;
                    }

                    if (!verifyDeveloperPayload(purchase)) {
                        Log.e(tag, "OnIabPurchaseFinishedListener : Error purchasing. Authenticity verification failed.");
                        purchaseCallBack.onFail();
                        finish();
                        return;
                    }

                    Log.d(tag, "Purchase successful.");

                    // A successful purchase of a different SKU is reported as a failure and is not
                    // consumed.
                    if (purchase.getSku().equals(product_id)) {
                        // bought the requested product, so consume it.
                        Log.d(tag, "Purchase is gas. Starting gas consumption. purchase.getSku() = " + purchase.getSku());
                        // Set before consumeAsync so that mConsumeFinishedListener takes the
                        // server branch rather than starting another purchase.
                        afterPurchase = true;
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e(tag, "error : " + e.getMessage());
                            purchaseCallBack.onFail();
                            finish();
                        }
                    } else {
                        Log.e(tag, "OnIabPurchaseFinishedListener error : Purchase successful but purchase.sku != product_id");
                        purchaseCallBack.onFail();
                        finish();
                    }
                }
            };

    /**
     * A failure to start the query is only logged here. The activity is not finished, because the
     * flow already running continues.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has
        // changed
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(tag, "Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化主畫面
        initLayoutAndSetUi();

        // Must be read before any validation path, because the fail branch at the end of onCreate
        // calls it.
        this.purchaseCallBack = WecanIAP.purchaseCallBack;

        // 接收 data
        Bundle dataBundle = getIntent().getExtras();
        // getExtras is non-null whenever the intent has any extra, including this parcelable. An
        // ItemModel intent therefore usually fails the Bundle check first and then reaches the
        // item check, which overwrites the fields.
        ItemModel item = getIntent().getParcelableExtra(INTENT_DATA);

        // Bundle data is tried first; on success the method returns, so ItemModel data is ignored.
        if (dataBundle != null) {
            // 假如接收的是 bundle資料 => 進行驗證
            if (isBundleArgumentValid(dataBundle)) {
                // 如果資料正確開始去進行購買
                payAppBill();
                showProgressbar();
                return;
            }
        }

        if (item != null) {
            // 假想接收的是 itemModel 資料 => 進行驗證
            if (isItemModelArgumentValid(item)) {
                payAppBill();
                showProgressbar();
                return;
            }
        }

        // Reached when neither source is present or valid; the caller is told before the activity
        // closes.
        purchaseCallBack.onFail();
        finish();
    }

    /**
     * The activity draws nothing of its own beyond a full-size layout whose background colour is
     * Color.alpha(0), which is 0. Only the loading dialog is visible.
     */
    private void initLayoutAndSetUi() {
        // 初始化 layout 物件
        RelativeLayout layout;

        // 設定 layout 物件 並且填滿父親
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 設定 layout padding 與 背景色彩
        layout = new RelativeLayout(this);
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(Color.alpha(0));
        layout.setLayoutParams(layoutParams);

        // 設定 主畫面為 layout
        this.setContentView(layout);
    }

    /**
     * Copies every Bundle key into the fields, then returns false at the first failed check.
     * Fields keep the values read, even when validation fails.
     */
    private boolean isBundleArgumentValid(@NonNull Bundle dataBundle) {
        // 接收資料
        base64EncodedPublicKey = dataBundle.getString("base64PublicKey");
        game_id = dataBundle.getInt("game_id");
        account = dataBundle.getString("account");
        to_account = dataBundle.getString("to_account");
        sid = dataBundle.getString("sid");
        // Only an empty string becomes "0" here. A missing sid key leaves null, which the payload
        // builders also turn into "0".
        if ("".equals(sid)) {
            sid = "0";
        }
        product_id = dataBundle.getString("product_id");
        extra = dataBundle.getString("extra");
        // The timestamp becomes part of both the payload suffix and the signed server packet, so
        // it is fixed once per validation.
        time = String.valueOf(System.currentTimeMillis());

        if (!checkGooglePlayAppInstalled()) {
            Log.e(tag, "Google Play App Not Installed");
            return false;
        }
        if (!checkGooglePlayAppInstalled()) {
            Log.e(tag, "Google Play App Not Installed");
            return false;
        }

        // 檢查資料是否合法
        if (StringUtils.isEmpty(base64EncodedPublicKey)) {
            Log.e(tag, "Public key invalid");
            return false;
        }
        if (StringUtils.isEmpty(account)) {
            Log.e(tag, "account invalid");
            return false;
        }
        if (StringUtils.isEmpty(to_account)) {
            Log.e(tag, "to_account invalid");
            return false;
        }
        if (StringUtils.isEmpty(sid)) {
            Log.e(tag, "sid invalid");
            return false;
        }
        if (StringUtils.isEmpty(product_id)) {
            Log.e(tag, "product_id invalid");
            return false;
        }
        if (StringUtils.isEmpty(extra)) {
            Log.e(tag, "extra invalid");
            return false;
        }

        return true;
    }

    /**
     * Same checks as the Bundle path, but sid is normalised with StringUtils.isEmpty, so the later
     * sid check cannot fail after this.
     */
    private boolean isItemModelArgumentValid(@NonNull ItemModel item) {
        // 接收資料
        base64EncodedPublicKey = item.getPublicKey();
        game_id = item.getGameId();
        account = item.getAccount();
        to_account = item.getToAccount();
        sid = item.getSid();
        product_id = item.getProductId();
        extra = item.getExtra();
        time = String.valueOf(System.currentTimeMillis());
        if (StringUtils.isEmpty(sid)) {
            sid = "0";
        }

        if (!checkGooglePlayAppInstalled()) {
            Log.e(tag, "Google Play App Not Installed");
            return false;
        }

        // 檢查資料是否合法
        if (StringUtils.isEmpty(base64EncodedPublicKey)) {
            Log.e(tag, "Public key invalid");
            return false;
        }
        if (StringUtils.isEmpty(account)) {
            Log.e(tag, "account invalid");
            return false;
        }
        if (StringUtils.isEmpty(to_account)) {
            Log.e(tag, "to_account invalid");
            return false;
        }
        if (StringUtils.isEmpty(sid)) {
            Log.e(tag, "sid invalid");
            return false;
        }
        if (StringUtils.isEmpty(product_id)) {
            Log.e(tag, "product_id invalid");
            return false;
        }
        if (StringUtils.isEmpty(extra)) {
            Log.e(tag, "extra invalid");
            return false;
        }

        return true;
    }

    /**
     * Creates the helper with the given public key and starts asynchronous setup. The rest of the
     * flow continues from the setup callback.
     */
    private void payAppBill() {
        // 初始化IAB
        Log.d(tag, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(true);

        Log.d(tag, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(tag, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(tag, "Problem setting up in-app billing: " + result);
                    purchaseCallBack.onFail();
                    finish();
                    return;
                }

                // Setup can complete after onDestroy has already cleared the helper.
                if (mHelper == null) {
                    purchaseCallBack.onFail();
                    finish();
                    return;
                }

                // Dynamically register for broadcast messages about
                // updated purchases, once IabHelper is set up.
                mBroadcastReceiver = new IabBroadcastReceiver(IcanGoogleBillingActivity.this);
                // Listens for the Play Store's purchases-updated action, which leads to
                // receivedBroadcast; it is unregistered in onDestroy.
                IntentFilter broadcastFilter =
                        new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.d(tag, "Setup successful. Querying inventory.");
                try {
                    // Starts the chain that runs through mGotInventoryListener.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(tag, "error = " + e.getMessage());
                    purchaseCallBack.onFail();
                    finish();
                }
            }
        });
    }

    /**
     * The icon resource is looked up by name; getIdentifier returns 0 if it is missing. Any
     * exception, including one from show, ends the purchase with onFail.
     */
    private void showProgressbar() {
        try {
            // get drawable resource from package
            int icon = this.getResources().getIdentifier("ic_dialog_loading", "mipmap", this.getPackageName());

            // set progress dialog
            try {
                // Created at most once, so a repeated call reuses the same dialog.
                if (customProgressDialog == null) {
                    customProgressDialog = new LoadingDialog(this, "處理中", icon);
                }
            } catch (Exception e) {
                Log.e(tag, "customProgressDialog error = $e");
                purchaseCallBack.onFail();
                finish();
            }

            // show progress dialog
            customProgressDialog.show();

        } catch (Exception e) {
            Log.e(tag, "Can't show Loading Dialog : " + e.getMessage());
            purchaseCallBack.onFail();
            finish();
        }
    }

    /**
     * Returns true as soon as any installed package has either of the two store package names;
     * otherwise it scans the whole list and returns false.
     */
    private boolean checkGooglePlayAppInstalled() {
        List<PackageInfo> packageInfoList = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals("com.google.market") || packageInfo.packageName.equals("com.android.vending")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         */

        return true;
    }

    /**
     * Clears mHelper last, so any billing callback still pending sees null and ends through its
     * null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(tag, "Destroying helper.");
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        // Only set after successful setup, so an activity that failed validation has nothing to
        // unregister.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Source-only constants for the server status field; only SUCCESS is compared, and any other
     * value counts as failure.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        int FAIL = -1;
        int NONE = 0;
        int SUCCESS = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NotNull Intent data) {
        // Both purchase extras are stored before the helper handles the result, so they stay
        // available to the consumption step that the purchase listener starts.
        Log.d(tag, "onActivityResult : requestCode = " + requestCode + " , resultCode = " + resultCode + " , data = " + data.toString());


        // if we were disposed of in the meantime, quit.
        if (mHelper == null) {
            purchaseCallBack.onFail();
            finish();
            return;
        }

        // 抓取資料
        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            if (requestCode == RC_REQUEST) {
                // Defaults to 0 when the extra is absent; it is used only for logging.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

                // -1 is Activity.RESULT_OK. The JSON is parsed only to log the SKU, but a parse
                // error still ends the purchase.
                if (resultCode == -1) {
                    try {
                        JSONObject purchase = new JSONObject(purchaseData);
                        String sku = purchase.getString("productId");
                        Log.d(tag, "responseCode = " + responseCode + " , You have bought the " + sku);
                    } catch (JSONException e) {
                        Log.e(tag, "Failed to parse purchase data : " + e.getMessage());
                        purchaseCallBack.onFail();
                        finish();
                    }
                }
            }
            // Forwarded only when the helper did not handle the result.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(tag, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Builds a packet of the order fields plus the store's purchase data and signature, and posts
     * it asynchronously; the reply decides between onSuccess and onFail.
     */
    private void sendDataToServer(String purchaseData, String dataSignature) {
        String md5Text = "account=" + account + "&extra=" + extra + "&game_id=" + game_id + "&inapp_data_signature=" + dataSignature + "&inapp_purchase_data=" + purchaseData + "&platform=G&product_id=" + product_id + "&sid=" + sid + "&time=" + time + "&to_account=" + to_account + "SIGN_SECRET_PLACEHOLDER";
        // The signed text lists the packet keys in alphabetical order as key=value pairs, followed
        // by a fixed suffix. The text must match the packet field for field, or the verify value
        // will not match.
        String md5 = EncryptionUtils.md5(md5Text);

        Log.e(tag, "inapp_data_signature = " + dataSignature);
        Log.e(tag, "inapp_purchase_data = " + purchaseData);

        // These fields repeat the values in the signed text above, and verify holds their MD5
        // hash.
        JsonObject packet = new JsonObject();
        packet.addProperty("account", account);
        packet.addProperty("extra", extra);
        packet.addProperty("game_id", game_id);
        packet.addProperty("inapp_data_signature", dataSignature);
        packet.addProperty("inapp_purchase_data", purchaseData);
        packet.addProperty("platform", "G");
        packet.addProperty("product_id", product_id);
        packet.addProperty("sid", sid);
        packet.addProperty("time", time);
        packet.addProperty("to_account", to_account);
        packet.addProperty("verify", md5);

        // A new Iab_Api proxy is created from the shared Retrofit instance on every send.
        Call<GetData> call = RetrofitComponent.getInstance().create(Iab_Api.class).getData(packet);


        // enqueue runs the request off the main thread. Retrofit on Android delivers the callback
        // on the main thread, so finish can be called from it.
        call.enqueue(new Callback<GetData>() {

            @Override
            public void onResponse(Call<GetData> call, Response<GetData> response) {

                // Any HTTP code outside 2xx counts as failure, whatever the body holds.
                int code = response.code();

                Log.d(tag, "connect response code : " + code);
                if (response.isSuccessful()) {
                    // 能連伺服器
                    GetData getData = response.body();
                    // A successful response can still have an empty body, which counts as failure.
                    if (getData == null) {
                        Log.e(tag, "retrofit JSONObject error");
                        purchaseCallBack.onFail();
                    } else {
                        int status = getData.getStatus();
                        String message = getData.getMessage();
                        Log.d(tag, "status = " + status + " , message = " + message);
                        // Only status 1 counts as success; 0, -1 and any other value call onFail.
                        if (status == Status.SUCCESS) {
                            purchaseCallBack.onSuccess();
                        } else {
                            purchaseCallBack.onFail();
                        }
                    }
                } else {
                    Log.e(tag, "connect is not success ");
                    purchaseCallBack.onFail();
                }
                // Runs after either result, so the activity closes once the server has answered.
                finish();
            }

            // Network or conversion errors end here, and the caller gets onFail.
            @Override
            public void onFailure(Call<GetData> call, Throwable t) {
                Log.d(tag, "connect fail : " + t.getMessage());
                purchaseCallBack.onFail();
                finish();
            }
        });


    }

}
