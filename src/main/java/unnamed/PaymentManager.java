/*
 * Wraps an IabHelper for in-app billing and adds static helpers for the server's payment API and
 * for a locally stored list of unfinished purchases. startSetup binds the billing service; the
 * consume and query methods each check the helper, mark an async operation and run their task on a
 * new thread with a Handler created on the calling thread. Unfinished purchases are one JSON
 * document under a single device key, whose "transactions" object is keyed by decimal productId;
 * saveTransaction, removeTransaction and loadTransactions each load and, when changing, rewrite
 * that whole document. After dispose the helper reference is null: the null-checked methods do
 * nothing and the methods wrapped in try return false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager
{
    public interface ConsumeListener {
        public void onConsumeFinished();
    }
    public interface SetupListener {
        public void onSetup(boolean success);
    }

    private final static String TAG = PaymentManager.class.getSimpleName();

    /**
     * Device-storage key of the whole unfinished-purchase document read and written by
     * saveTransaction, removeTransaction and loadTransactions, and passed to hasKey as well.
     */
    private static final String DEVICE_KEY_PAYMENT_TRANSACTION = "SAKASHO_PAYMENT_TRANSACTION";

    /**
     * Given to IabHelper when a purchase flow is launched; simulateServiceError reuses it so its
     * fake result carries the same code as a real purchase result.
     */
    static final int BILLING_SERVICE_REQUEST_CODE = 10001;

    private IabHelper iabHelper;

    /**
     * Only creates the helper; startSetup has to bind the service before the consume and query
     * methods, which call checkSetupDone.
     */
    public PaymentManager(Context context) {
        this.iabHelper = new IabHelper(context, null);
        
    }

    /**
     * <p>
     * In-App Billing APIをデバッグログ出力させるかどうかを設定します。
     * </p>
     *  
     * @param enabled
     *        ログの有効/無効を設定します
     */
    public final void setDebugLogging(boolean enabled) {
        if (iabHelper != null) {
            iabHelper.checkNotDisposed();
            iabHelper.debugLogging = enabled;
        }
    }

    /**
     * Throws IllegalStateException if the helper is already set up. When some service answers the
     * bind intent it binds and returns, leaving the listener with IabServiceConnection; otherwise
     * the listener, if given, gets a failure result at once.
     */
    public final void startSetup(IabHelper.OnSetupFinishedListener listener) {
        if (iabHelper != null) {
            iabHelper.checkNotDisposed();
            if (iabHelper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            iabHelper.logDebug("Starting in-app billing setup.");
            // Stored before binding so that dispose unbinds this same connection.
            iabHelper.serviceConnection = new IabServiceConnection(iabHelper, listener);
            // Bind to the Play Store billing service if the device provides it
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // queryIntentServices lists the services able to answer the intent; a null or empty
            // list means there is nothing to bind to.
            List<ResolveInfo> services = iabHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (services != null && !services.isEmpty()) {
                iabHelper.context.bindService(serviceIntent, iabHelper.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            // nothing was bound, so dispose() has nothing to unbind
            iabHelper.serviceConnection = null;
            if (listener != null) {
                listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            }
        }
    }

    public final void setPublicKey(String publicKey) {
        SakashoSystem.getLogger().d(TAG, "setIabPublicKey(" + publicKey + ")");
        if (iabHelper != null) {
            iabHelper.publicKey = publicKey;
        }
    }

    public final String getPublicKey() {
        if (iabHelper == null) {
            return null;
        }
        return iabHelper.publicKey;
    }

    /**
     * 注文情報をローカルに保存します。
     * 
     * @param force
     *        false の場合は、重複を許しません。すでに同じ productId があったら false を返します。
     *        true の場合は、常に上書きします。
     * @param record
     *        保存する注文情報
     * @return 成功したら true
     */
    public static boolean saveTransaction(boolean force, TransactionRecord record) {
        SakashoSystem.getLogger().d(TAG, "saveTransaction(" + force + ", " + record + ")");
        // A stored document that cannot be parsed is replaced by an empty one, so saving after
        // that keeps only the new record.
        String json = SakashoSystem.loadDeviceValue(DEVICE_KEY_PAYMENT_TRANSACTION);
        JSONObject allJson = null;
        if (json != null) {
            try {
                allJson = new JSONObject(json);
            } catch (JSONException e) {
                SakashoSystem.getLogger().d(TAG, "Can't happen! json: " + json);
                allJson = null;
            }
        }
        if (allJson == null) {
            allJson = new JSONObject();
        }
    
        // Created on first save so every record sits under the single "transactions" key.
        JSONObject transactionsJson = allJson.optJSONObject("transactions");
        if (transactionsJson == null) {
            transactionsJson = new JSONObject();
            try {
                allJson.put("transactions", transactionsJson);
            } catch (JSONException e) {
                SakashoSystem.getLogger().w(TAG, "Can't happen!", e);
                return false;
            }
        }
        try {
            JSONObject transactionJson = new JSONObject();
            // Null ids are left out instead of stored; loadTransactions reads them with a null
            // default, so they come back as null.
            if (record.transactionId != null) {
                transactionJson.put("transactionId", record.transactionId);
            }
            if (record.platformProductId != null) {
                transactionJson.put("platformProductId", record.platformProductId);
            }
            transactionJson.put("platformPrice", record.platformPrice);
            transactionJson.put("platformPriceAmountMicros", record.platformPriceAmountMicros);
            // In org.json, put with a null value removes the key, so a null currency code is
            // simply absent and reads back as null.
            transactionJson.put("platformCurrencyCode", record.platformCurrencyCode);
            transactionJson.put("recoveryAction", record.recoveryAction);
            // Records are keyed by productId in decimal, so 42 becomes "42". The duplicate check
            // comes after the record is built but before anything is written, so a refused save
            // leaves storage untouched.
            String key = String.valueOf(record.productId);
            if (!force && transactionsJson.has(key)) {
                SakashoSystem.getLogger().d(TAG, "Transaction info already exists: " + transactionsJson.get(key));
                return false;
            }
            transactionsJson.put(key, transactionJson);
        } catch (JSONException e) {
            SakashoSystem.getLogger().w(TAG, "Can't happen!", e);
            return false;
        }
        // Reached only when the record went in; every false return above happens before this
        // write, so false means storage did not change.
        SakashoSystem.saveDeviceValue(DEVICE_KEY_PAYMENT_TRANSACTION, allJson.toString());
        SakashoSystem.getLogger().d(TAG, "saved transaction json: " + allJson.toString());
        return true;
    }

    /**
     * Deletes the record for productId and rewrites the document. Returns true when nothing is
     * stored, when the container is missing, or after removal even if no record had that key; only
     * an unparsable document gives false, and it is then left as it was.
     */
    public static boolean removeTransaction(int productId) {
        SakashoSystem.getLogger().d(TAG, "removeTransaction(" + productId + ")");
        String json = SakashoSystem.loadDeviceValue(DEVICE_KEY_PAYMENT_TRANSACTION);
        if (json == null) {
            return true;
        }
        JSONObject allJson;
        try {
            allJson = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.getLogger().d(TAG, "Can't parse transaction json: " + json);
            return false;
        }
        JSONObject transactionsJson = allJson.optJSONObject("transactions");
        if (transactionsJson == null) {
            return true;
        }
        transactionsJson.remove(String.valueOf(productId));
        
        SakashoSystem.saveDeviceValue(DEVICE_KEY_PAYMENT_TRANSACTION, allJson.toString());
        return true;
    }
    
    /**
     * Rebuilds one TransactionRecord per stored entry and skips entries whose value is not an
     * object. Nothing stored, an unparsable document or a missing container all give the immutable
     * Collections.emptyList, while any other result is a new ArrayList.
     */
    public static List<TransactionRecord> loadTransactions() {
        SakashoSystem.getLogger().d(TAG, "loadTransactions()");
        String json = SakashoSystem.loadDeviceValue(DEVICE_KEY_PAYMENT_TRANSACTION);
        SakashoSystem.getLogger().d(TAG, "json: " + json);
        if (json == null) {
            SakashoSystem.getLogger().d(TAG, "no transaction");
            return Collections.emptyList();
        }
        JSONObject allJson;
        try {
            allJson = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.getLogger().d(TAG, "Can't parse transaction json: " + json);
            return Collections.emptyList();
        }
    
        JSONObject transactionsJson = allJson.optJSONObject("transactions");
        if (transactionsJson == null) {
            SakashoSystem.getLogger().d(TAG, "no transaction");
            return Collections.emptyList();
        }
    
        List<TransactionRecord> result = new ArrayList<PaymentManager.TransactionRecord>();
        for (Iterator<String> itr = transactionsJson.keys(); itr.hasNext();) {
            String key = itr.next();
            JSONObject transactionJson = transactionsJson.optJSONObject(key);
            if (transactionJson == null) {
                SakashoSystem.getLogger().d(TAG, "[SKIP] Transaction value is empty somwhow. key: " + key);
                continue;
            }
            
            // has decides presence, so an absent price stays null and the TransactionRecord
            // constructor leaves the field at 0.
            Integer platformPrice = transactionJson.has("platformPrice") ? Integer.valueOf(transactionJson.optInt("platformPrice")) : null;
            Long platformPriceAmountMicros = transactionJson.has("platformPriceAmountMicros") ? Long.valueOf(transactionJson.optLong("platformPriceAmountMicros")) : null;
            
            // The key must be decimal, as saveTransaction writes it. A missing recoveryAction
            // falls back to 1.
            TransactionRecord record = new TransactionRecord(
                    Integer.parseInt(key),
                    JsonUtil.getString(transactionJson, "transactionId", null),
                    JsonUtil.getString(transactionJson, "platformProductId", null),
                    platformPrice,
                    platformPriceAmountMicros,
                    JsonUtil.getString(transactionJson, "platformCurrencyCode", null),
                    transactionJson.optInt("recoveryAction", 1));
            result.add(record);
        }
        
        return result;
    }
    
    /**
     * Sends a request to path without setting a method or body; the reply reaches callback through
     * CookedResponseDelegate.
     */
    public static void fetchTransaction(String path, ResponseCallback callback) {
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }

    /**
     * Sends body unchanged to the v2 transaction endpoint with the same method code that
     * DebitPurchase.requestPurchase uses.
     */
    public static void createTransaction(String body, ResponseCallback callback) {
        new SakashoRequest()
            .setPath("/v2/payment/transaction")
            .setMethod(1)
            .setBody(new CookedRequestBody(body))
            .send(new CookedResponseDelegate(callback));
    }

    /**
     * 課金を開始します。
     */
    public final boolean launchPurchaseFlow(Activity activity, String productId, IabHelper.OnPurchaseFinishedListener listener, String developerPayload) {
        // Launches an "inapp" purchase under BILLING_SERVICE_REQUEST_CODE. Any throwable,
        // including a NullPointerException after dispose, is logged and turned into false, so true
        // only means the launch call returned normally.
        try {
            iabHelper.launchPurchaseFlow(activity, productId, "inapp", BILLING_SERVICE_REQUEST_CODE, listener, developerPayload);
            return true;
        } catch (Throwable t) {
            SakashoSystem.getLogger().w(TAG, "exception: ", t);
            return false;
        }
    }

    /**
     * サービスへの接続に失敗したことにする
     * @return {@link #handleActivityResult(int, int, Intent)} の結果
     */
    public final boolean simulateServiceError() {
        // Feeds a result Intent whose RESPONSE_CODE is -1012 through handleActivityResult as an OK
        // result for the billing request code, so it is handled the same way as a real purchase
        // result carrying that code.
        Intent requestData = new Intent();
        requestData.putExtra("RESPONSE_CODE", -1012);
        return handleActivityResult(BILLING_SERVICE_REQUEST_CODE, Activity.RESULT_OK, requestData);
    }

    /**
     * {@link Activity#onActivityResult(int, int, Intent)} に利用します。
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Passes the result straight to the helper; any throwable is logged and reported as
            // false.
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            SakashoSystem.getLogger().w(TAG, "exception: ", t);
            return false;
        }
    }

    /**
     * 注文が完了したことを通知します。
     * 
     * @param transactionId
     *        sakasho の transactionId
     * @param receipt
     * @param callback
     */
    public static void updateTransaction(String transactionId, String receipt, ResponseCallback callback) {
        // The id is URL-encoded into the path and the receipt is sent unchanged as the body.
        new SakashoRequest()
            .setPath("/v2/payment/transaction/" + StringUtil.urlEncode(transactionId))
            .setMethod(1)
            .setBody(new CookedRequestBody(receipt))
            .send(new CookedResponseDelegate(callback));
    }

    /**
     * Sends {"action": recoveryAction}. With a transactionId the request targets that transaction
     * with method 2; with a null id it uses the product-level path with method 3. Example:
     * productId 7, null id and action 1 send {"action":1} to /v2/payment/product_transaction/7.
     */
    public static void sendTransactionAction(int productId, String transactionId, int recoveryAction, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", recoveryAction);
        } catch (JSONException e) {
            SakashoSystem.getLogger().w(TAG, "Can't happen!", e);
            ErrorResponder.sendError(callback, ErrorCode.JSON_ERROR, null);
        }

        String path;
        int requestMethod;
        if (transactionId != null) {
            path = "/v2/payment/transaction/" + StringUtil.urlEncode(transactionId);
            requestMethod = 2;
        } else {
            path = "/v2/payment/product_transaction/" + productId;
            requestMethod = 3;
        }

        new SakashoRequest()
            .setPath(path)
            .setMethod(requestMethod)
            .setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(callback));
    }

    /**
     * 購入済みの製品を非同期で消費します。
     *
     * @param itemInfo 消費する製品
     * @return true if 開始完了
     */
    public final boolean consumePurchase(Purchase itemInfo, IabHelper.OnConsumeListener listener) {
        // The checks run before flagStartAsync and the thread start, so a failed check returns
        // false and no task runs. The single purchase is wrapped in a list for ConsumeTask, and
        // the Handler is built on the calling thread, which needs a Looper.
        try {
            iabHelper.checkNotDisposed();
            iabHelper.checkSetupDone("consume");
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(itemInfo);
            Handler handler = new Handler();
            iabHelper.flagStartAsync("consume");
            new Thread(new ConsumeTask(iabHelper, purchases, listener, handler, null)).start();
        } catch (Throwable t) {
            SakashoSystem.getLogger().w(TAG, "exception: ", t);
            return false;
        }
        return true;
    }

    /**
     * 商品情報、ユーザーが購入した製品一覧を(非同期で)更新します。
     *
     * @return true if 開始完了
     */
    public final boolean queryInventory(final IabHelper.OnInventoryListener listener) {
        // Same order as consumePurchase: the Handler and checks come before flagStartAsync, and
        // any throwable returns false before a thread starts.
        try {
            Handler handler = new Handler();
            iabHelper.checkNotDisposed();
            iabHelper.checkSetupDone("queryInventory");
            iabHelper.flagStartAsync("refresh inventory");
            new Thread(new InventoryQueryTask(iabHelper, true, null, listener, handler)).start();
        } catch (Throwable t) {
            SakashoSystem.getLogger().w(TAG, "exception: ", t);
            return false;
        }
        return true;
    }

    /**
     * 商品一覧を非同期で取得します。
     *
     * @param skuList [PAYMENT_ITEM_ID]のリスト
     * @return true if 開始完了
     */
    public final boolean querySkuDetails(ArrayList<String> skuList, final IabHelper.OnSkuDetailsListener listener) {
        // Queries details of the given SKUs as type "inapp" on a new thread, passing the listener
        // and a Handler of the calling thread to SkuDetailsQueryTask.
        try {
            Handler handler = new Handler();
            iabHelper.checkNotDisposed();
            iabHelper.checkSetupDone("querySkuDetails");
            iabHelper.flagStartAsync("querySkuDetails");
            new Thread(new SkuDetailsQueryTask(iabHelper, "inapp", skuList, listener, handler)).start();
        } catch (Throwable t) {
            SakashoSystem.getLogger().w(TAG, "exception: ", t);
            return false;
        }
        return true;
    }
    
    /**
     * path で指定された URI へリクエストを投げます。
     */
    public static void requestPath(String path, ResponseCallback callback) {
        // Same request as fetchTransaction.
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }

    static boolean hasKey(String productId) {
        return SakashoSystem.removeValueFromNamespace(productId, DEVICE_KEY_PAYMENT_TRANSACTION);
    }

    /**
     * Keeps only the ASCII digits of the formatted price and parses them, so "¥1,200" gives 1200.
     * No digits, a null price or an int overflow leave 0, and a null skuDetails returns 0
     * directly.
     */
    public static int parsePrice(SkuDetails skuDetails) {
        int price = 0;
        if (skuDetails != null) {
            String formattedPrice = skuDetails.price;
            if (formattedPrice != null) {
                StringBuilder normalizedPrice = new StringBuilder(formattedPrice.length());
                for (int i = 0; i < formattedPrice.length(); i++) {
                    char ch = formattedPrice.charAt(i);
                    if ('0' <= ch && ch <= '9') {
                        normalizedPrice.append(ch);
                    }
                }
                SakashoSystem.getLogger().d(TAG, "normalized price: " + normalizedPrice);
                try {
                    price = Integer.parseInt(normalizedPrice.toString());
                } catch (Throwable t) {
                    SakashoSystem.getLogger().e(TAG, "Can't parse formatted price: " + formattedPrice);
                }
            } else {
                SakashoSystem.getLogger().d(TAG, "formatted price is null" + formattedPrice);
            }
            
            // 表示価格から取れなかった場合は micros から計算する
            if (price == 0) {
                long priceAmountMicros = skuDetails.priceAmountMicros;
                if (priceAmountMicros > 0L) {
                    // Integer division truncates, so 1,200,000,000 micros gives 1200 and 500,000
                    // micros gives 0; non-positive micros keep 0.
                    price = (int)(priceAmountMicros / 1000000L);
                }
            }
        }
        return price;
    }    

    /**
     * Unbinds only when a connection was stored and a context remains, then clears the helper's
     * references and drops the helper. Call at most once: afterwards iabHelper is null and the
     * first line would throw.
     */
    public final void dispose() {
        iabHelper.logDebug("Disposing.");
        iabHelper.setupDone = false;
        if (iabHelper.serviceConnection != null) {
            iabHelper.logDebug("Unbinding from service.");
            if (iabHelper.context != null) {
                iabHelper.context.unbindService(iabHelper.serviceConnection);
            }
        }
        // Fields are cleared on the helper object itself, so tasks already given that object also
        // find it marked disposed and without context or service.
        iabHelper.disposed = true;
        iabHelper.context = null;
        iabHelper.serviceConnection = null;
        iabHelper.service = null;
        iabHelper.pendingListener = null;
        iabHelper = null;
    }

    /**
     * Mutable record of one unfinished purchase, written by saveTransaction and rebuilt by
     * loadTransactions or decodeTransaction. Absent numbers stay 0, so 0 and missing cannot be
     * told apart.
     */
    public final static class TransactionRecord {
        public int productId;
        public String transactionId;
        public String platformProductId;
        public int platformPrice;
        public long platformPriceAmountMicros;
        public String platformCurrencyCode;
        public int recoveryAction;

        /**
         * Parses productId:transactionId:platformPrice: followed optionally by
         * platformPriceAmountMicros:platformCurrencyCode, where the text null marks an absent id,
         * price or currency; platformProductId and recoveryAction are never set. A missing colon
         * among the first three separators or an unparsable productId or price gives null.
         * Example: "5:abc:120:120000000:JPY" fills every decoded field, and "5:null:null:" sets
         * only productId.
         */
        public static TransactionRecord decodeTransaction(String value) {
            if (value == null) {
                return null;
            }
            TransactionRecord record = new TransactionRecord();
            
            int productIdEnd = value.indexOf(":");
            if (productIdEnd < 0) {
                SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(productId): " + value);
                return null;
            }
            try {
                record.productId = Integer.parseInt(value.substring(0, productIdEnd));
            } catch (Throwable t) {
                SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(productId): " + value);
                return null;
            }
            
            int transactionIdEnd = value.indexOf(":", productIdEnd + 1);
            if (transactionIdEnd < 0) {
                SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(transactionId): " + value);
                return null;
            }
            String transactionId = value.substring(productIdEnd + 1, transactionIdEnd);
            if (!transactionId.equals("null")) {
                record.transactionId = transactionId;
            }
            
            int priceEnd = value.indexOf(":", transactionIdEnd + 1);
            if (priceEnd < 0) {
                SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(platformPrice): " + value);
                return null;
            }
            String platformPrice = value.substring(transactionIdEnd + 1, priceEnd);
            if (!platformPrice.equals("null")) {
                try {
                    record.platformPrice = Integer.parseInt(platformPrice);
                } catch (Throwable t) {
                    SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(platformPrice): " + value);
                    return null;
                }
            }
            
            // With no fourth colon the record is returned as is and anything after the third colon
            // is ignored. Otherwise micros must parse as a long, where the text null also gives
            // null, and everything after the fourth colon, colons included, becomes the currency
            // code.
            int microsEnd = value.indexOf(":", priceEnd + 1);
            if (microsEnd < 0) {
                // without micros and currency code the record is still usable
                SakashoSystem.getLogger().d(TAG, "Encoded transaction has no platformPriceAmountMicros");
            } else {
                String platformPriceAmountMicros = value.substring(priceEnd + 1, microsEnd);
                try {
                    record.platformPriceAmountMicros = Long.parseLong(platformPriceAmountMicros);
                } catch (Throwable t) {
                    SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(platformPriceAmountMicros): " + value);
                    return null;
                }
                
                if (microsEnd < 0) {
                    SakashoSystem.getLogger().d(TAG, "Can't decode encoded transaction(platformCurrencyCode): " + value);
                    return null;
                }
                String platformCurrencyCode = value.substring(microsEnd + 1);
                if (!platformCurrencyCode.equals("null")) {
                    record.platformCurrencyCode = platformCurrencyCode;
                }
            }
            
            return record;
        }

        public TransactionRecord() {
            
        }
        
        
        /**
         * Boxed price arguments let null leave a field at 0, which is how loadTransactions passes
         * absent values.
         */
        public TransactionRecord(int productId, String transactionId, String platformProductId, Integer platformPrice, Long platformPriceAmountMicros, String platformCurrencyCode, int recoveryAction) {
            this.productId = productId;
            this.transactionId = transactionId;
            this.platformProductId = platformProductId;
            if (platformPrice != null) {
                this.platformPrice = platformPrice;
            }
            if (platformPriceAmountMicros != null) {
                this.platformPriceAmountMicros = platformPriceAmountMicros;
            }
            this.platformCurrencyCode = platformCurrencyCode;
            this.recoveryAction = recoveryAction;
        }


        /**
         * Used in saveTransaction's log line; null fields print as "null".
         */
        @Override
        public final String toString() {
            StringBuilder result = new StringBuilder();
            result.append("Transaction [");
            result.append("productId=");
            result.append(this.productId);
            result.append(",transactionId=");
            result.append(this.transactionId);
            result.append(",platformProductId=");
            result.append(this.platformProductId);
            result.append(",platformPrice=");
            result.append(this.platformPrice);
            result.append(",platformPriceAmountMicros=");
            result.append(this.platformPriceAmountMicros);
            result.append(",platformCurrencyCode=");
            result.append(this.platformCurrencyCode);
            result.append(",recoveryAction=");
            result.append(this.recoveryAction);
            result.append("]");
            return result.toString();
        }
    }
}
