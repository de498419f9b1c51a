/*
 * startSetup binds Google Play's billing service and reports whether in-app products are
 * supported, and the other calls use that bound service, so they assume setup has connected.
 * Inventory queries and consumes are posted to the main-thread handler. A purchase starts Play's
 * buy screen at once and ends only when the activity passes its result to handleActivityResult.
 * The asyncInProgress flag lets only one operation run at a time. disposeWhenFinished unbinds at
 * once, or through disposeAfterAsync when a posted operation ends, after which callbacks still
 * pending are dropped.
 */
package com.pribeza.googlebillingjavaversion.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Google Play in-app billing (version 3) for one-time products: binds the Play Store's billing
 * service, lists the owned products, shows the purchase screen, checks each purchase's signature
 * with the game's public key and consumes purchases. One asynchronous operation runs at a time; it
 * runs later on the main thread, where every listener is called.
 */
public class IabHelper {
    /**
     * IabResult.isSuccess compares against this code, and getResponseCode returns it when a bundle
     * carries no code.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // the helper's own codes
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These codes mark failures the helper detects itself: a malformed bundle, a failed signature,
     * an intent that could not be sent, a cancel or an unknown result.
     */
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Passed to every service call; setup fails unless the service supports this version for the
     * inapp type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so every posted operation and the setup-failure callback run on
     * the main thread after the calling method has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private ServiceConnection connection;
    private IInAppBillingService service;
    /**
     * Set by flagStartAsync; cleared by endAsync, by handleActivityResult, or by
     * launchPurchaseFlow when the buy screen could not be shown.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * Set when disposeWhenFinished arrives during an operation; endAsync then performs the
     * dispose.
     */
    private boolean disposeAfterAsync;
    /**
     * Once true, a late service connection is ignored and posted operations end without calling
     * their listener.
     */
    private boolean disposed;
    /**
     * Kept with purchaseListener so handleActivityResult can tell the purchase's result apart from
     * the activity's other results.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so binding and unbinding do not depend on the
        // activity passed in.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is not used, and the listener is not
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // Asks whether this package may sell inapp products under version 3; any
                    // nonzero code becomes a failed result carrying that code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // Runs on the main thread, where Android delivers service-connection callbacks,
                // once the bind completes.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // Binds only when some service answers the intent; the connection is kept so
        // disposeWhenFinished can unbind it.
        if (services != null && !services.isEmpty() && context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            connection = serviceConnection;
            return;
        }
        // When no service answers or the bind is refused, the listener hears code 3 through the
        // handler, so never before startSetup returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before anything is posted when another operation is running, leaving that
        // operation's state untouched.
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // endAsync clears the flag first, so the listener may start the next operation; a
                // disposed helper skips the query.
                if (endAsync()) {
                    Inventory inventory = new Inventory();
                    listener.onQueryInventoryFinished(queryPurchases(inventory), inventory);
                }
            }
        });
    }

    private IabResult queryPurchases(Inventory inventory) {
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are parallel lists, so a missing list or a length mismatch makes
            // the whole answer unusable.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < data.size(); i++) {
                // One bad signature fails the whole refresh, yet purchases added before it stay in
                // the inventory the listener receives.
                if (!verifyPurchase(data.get(i), signatures.get(i))) {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                }
                // Added only after its signature checks; a JSON error from the Purchase
                // constructor ends the loop with a bad-response result.
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!endAsync()) {
                    return;
                }
                IabResult result;
                try {
                    // Consumption goes by the purchase token, not the SKU.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    // The result comes back through the activity's onActivityResult and handleActivityResult.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Flagged before the service call, so every path that does not reach the buy screen must
        // clear the flag itself.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored only once a buy intent exists, so handleActivityResult ignores results
                // when no buy screen was started.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // The buy screen's result comes back to act's onActivityResult with this request
                // code, and the operation stays in progress until then.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Any failure before the buy screen ends the operation here and tells the listener at
        // once, with no purchase.
        purchaseListener = null;
        asyncInProgress = false;
        listener.onIabPurchaseFinished(result, null);
    }

    // true when the result belongs to the purchase flow, whose listener then hears it
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result when no purchase is pending, are left for the activity
        // to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Cleared before the listener runs, so the listener may consume the purchase or start
        // another flow.
        asyncInProgress = false;

        IabResult result;
        Purchase purchase = null;
        // A null intent counts as a bad response; otherwise the code comes from the intent's
        // extras and defaults to OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // Both must be OK. For example, RESULT_OK with code 7 gives a failed result carrying 7,
        // and RESULT_OK with a null intent gives -1002.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, dataSignature)) {
                // A purchase whose signature does not match is reported as a failure, and no
                // Purchase is built.
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled screen gives -1005, whatever the intent holds.
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // Unbinds now, or when the running asynchronous operation ends (its listener then is not called).
    public void disposeWhenFinished() {
        // Deferred: endAsync repeats this call when a posted operation ends.
        if (asyncInProgress) {
            disposeAfterAsync = true;
            return;
        }
        // Set before unbinding, so a connection that arrives late is ignored.
        disposed = true;
        purchaseListener = null;
        // Null when setup never bound and after a first dispose, so a second call does not unbind
        // again.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    /**
     * The message names both operations, for example consume refused while refresh inventory is
     * running.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    // Ends the running operation; false when the helper is disposed, so the operation is dropped.
    private boolean endAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncInProgress = false;
        // A dispose requested during the operation happens now; because the flag was just cleared,
        // it unbinds instead of deferring again.
        if (disposeAfterAsync) {
            disposeWhenFinished();
        }
        return !disposed;
    }

    // Google Play signs the purchase data (SHA1withRSA) with the key whose public part the game holds.
    private boolean verifyPurchase(String purchaseData, String dataSignature) {
        try {
            // Rebuilds the RSA key from the stored Base64 X.509 text for each check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchaseData.getBytes("UTF-8"));
            // True only when the signature matches the exact UTF-8 bytes Play sent; any exception,
            // such as bad Base64 or a bad key, counts as a failed check.
            return signature.verify(Base64.decode(dataSignature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // A missing bundle or a missing RESPONSE_CODE reads as OK, so an empty extras bundle gives
        // 0; the code may be any Number, such as an Integer or a Long.
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
