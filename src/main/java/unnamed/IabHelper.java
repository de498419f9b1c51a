/*
 * Wraps calls to the billing service. The two purchase steps check disposal and setup first, and
 * flagStartAsync with flagEndAsync let only one asynchronous operation run at a time.
 * launchPurchaseFlow keeps the request code and listener in fields. handleActivityResult later
 * matches that code, clears the async flag and hands the listener either a parsed,
 * signature-checked Purchase or a negative local error code. getResponseCode turns the service's
 * RESPONSE_CODE values, Integer or Long, into an int.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;

/**
 * Google Play in-app billing (API version 3) over the Play Store's billing service: setup (see
 * PaymentManager.startSetup and IabServiceConnection), the purchase screen and its result, and
 * the queries and consumes that the tasks run. A purchase counts only when its signature matches
 * the game's public key.
 */
public class IabHelper {
    /**
     * Local error codes are negative, which keeps them apart from the service's response codes,
     * where 0 means success; IabResult carries either kind.
     */
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int VERIFICATION_FAILED = -1003;
    static final int SEND_INTENT_FAILED = -1004;
    static final int USER_CANCELLED = -1005;
    static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Only when true does logDebug write to the SDK logger.
     */
    boolean debugLogging;
    /**
     * Read by checkSetupDone; while false, the purchase steps throw IllegalStateException.
     */
    boolean setupDone;
    /**
     * Once true, checkNotDisposed throws on each guarded call.
     */
    boolean disposed;
    Context context;
    ServiceConnection serviceConnection;
    String publicKey;
    /**
     * The bound billing service; getBuyIntent and getSkuDetails go through it.
     */
    IInAppBillingService service;
    /**
     * The listener of the purchase screen that is open, kept until handleActivityResult hands it
     * the result and clears it.
     */
    OnPurchaseFinishedListener pendingListener;
    /**
     * Request code of the last launched purchase; results with any other code are left to other
     * handlers.
     */
    private int requestCode;
    /**
     * Name of the running asynchronous operation, null while none runs.
     */
    private String asyncOperation;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnSkuDetailsListener {
        void onSkuDetailsFinished(IabResult result, List<SkuDetails> details);
    }

    public IabHelper(Context context, String publicKey) {
        // The application context outlives any Activity, so the helper keeps no screen alive.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    void logDebug(String message) {
        if (debugLogging) {
            SakashoSystem.getLogger().d("IabHelper", message);
        }
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    synchronized void flagStartAsync(String operation) {
        // A second operation started before flagEndAsync throws, naming both operations, e.g.
        // launchPurchaseFlow twice.
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /** Opens the Play purchase screen; its result comes to handleActivityResult. */
    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, OnPurchaseFinishedListener listener, String payload) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // Billing API version 3; the payload rides with the purchase and comes back in its
            // data.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload);
            int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
            // A refused buy intent ends the operation at once and reports the service's code
            // without opening any screen.
            if (response != 0) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Code and listener are stored before the screen starts, so the later result can be
            // matched to them.
            this.requestCode = requestCode;
            pendingListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Reads the purchase screen's result; false for another request code. */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the guards, so results meant for other activities pass through untouched.
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The flag is cleared before any listener runs, so the listener may start the next
        // operation.
        flagEndAsync();
        OnPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Missing extras give null, which getResponseCode reads as 0.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == 0) {
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, signature);
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verify(purchaseData, signature)) {
                // A failed signature still passes the parsed purchase along with
                // VERIFICATION_FAILED.
                listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Whether the signed data carries a SHA1withRSA signature of the game's public key. */
    boolean verify(String signedData, String signature) {
        // Any missing key, data or signature fails verification without trying.
        if (publicKey == null || signedData == null || signature == null) {
            return false;
        }
        try {
            // The public key is Base64 text of an X.509-encoded RSA key; the signature is Base64
            // too.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any decoding or crypto exception counts as a failed check.
            return false;
        }
    }

    /** Asks the service for the details of the given products. */
    IabResult querySkuDetails(String itemType, List<String> skus, List<SkuDetails> out) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // putStringArrayList needs an ArrayList, so the given list is copied.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle answer = service.getSkuDetails(3, context.getPackageName(), itemType, query);
        int response = getResponseCode(answer.get("RESPONSE_CODE"));
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        // A zero code with no list still fails, as BAD_RESPONSE (-1002); a nonzero code is passed
        // on as is.
        if (response != 0 || details == null) {
            return new IabResult(response != 0 ? response : BAD_RESPONSE, "Error refreshing inventory (querying prices of items).");
        }
        for (String json : details) {
            // A detail that fails to parse throws JSONException, leaving out with only the entries
            // added so far.
            out.add(new SkuDetails(json));
        }
        return new IabResult(0, "Success");
    }

    static int getResponseCode(Object code) {
        // No code at all counts as 0, success.
        if (code == null) {
            return 0;
        }
        // The service may send a Long; it is narrowed to int, and an Integer is unboxed.
        return code instanceof Long ? (int) ((Long) code).longValue() : (Integer) code;
    }
}
