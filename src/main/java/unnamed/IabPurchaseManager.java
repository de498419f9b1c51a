/*
 * Keeps the one running purchase in four static fields, which queryPrice sets and startPurchase
 * and finish read under the class lock. The flow is a chain of callbacks: ensureSetup,
 * createTransaction, the Play price query, the purchase screen, then finish. finish takes and
 * clears the state before telling the server. Each server step is a Step, so its errors go
 * straight to the caller's callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase at a time: a transaction on the server, the product's Play price, a
 * pending record on the device, then SakashoIabPurchasingActivity hosts the Play purchase screen.
 * A paid purchase is sent to the server (update) and consumed; any other end sends the
 * transaction's cancel action. The pending record is removed at the end, or kept for the
 * recovery when the server could not be told.
 */
public final class IabPurchaseManager {
    /** The action sent for a transaction that ends unpaid. */
    static final int ACTION_CANCEL = 1;

    /**
     * Stays set after initialize, so handleActivityResult and cancelPurchase can still reach the
     * billing helper.
     */
    private static PaymentManager billing;
    /**
     * Non-null while a purchase waits for or shows its screen; isPurchaseReady reads it.
     */
    private static PaymentManager.TransactionRecord record;
    private static ResponseCallback callback;
    /**
     * The purchasing activity, closed by finish.
     */
    private static Activity screen;

    private IabPurchaseManager() {
    }

    /** Forgets any pending purchase. */
    static synchronized void initialize() {
        // Clears the purchase's record, callback and screen; billing is kept.
        record = null;
        callback = null;
        screen = null;
    }

    static void purchase(final PaymentManager billing, final int productId, final int quantity, final ResponseCallback callback) {
        PaymentApi.ensureSetup(new Step(callback) {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                JSONObject json = new JSONObject();
                try {
                    // Body of the new transaction, e.g. {"product_id":7,"quantity":2}.
                    json.put("product_id", productId).put("quantity", quantity);
                } catch (JSONException e) {
                    // int values cannot fail
                }
                PaymentManager.createTransaction(json.toString(), new Step(callback) {
                    @Override
                    public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                        JSONObject transaction = JsonUtil.parseBody(body);
                        String transactionId = transaction == null ? null : JsonUtil.getString(transaction, "transaction_id", null);
                        String sku = transaction == null ? null : JsonUtil.getString(transaction, "platform_product_id", null);
                        // Without both a transaction id and a Play product id no purchase can
                        // start, so the caller gets INVALID_RESPONSE.
                        if (transactionId == null || sku == null) {
                            ErrorResponder.sendError(callback, ErrorCode.INVALID_RESPONSE, null);
                            return;
                        }
                        queryPrice(billing, productId, transactionId, sku, callback);
                    }
                });
            }
        });
    }

    private static void queryPrice(final PaymentManager billing, final int productId, final String transactionId, final String sku, final ResponseCallback callback) {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        // querySkuDetails returns false when it cannot start the query; then only the error below
        // answers.
        boolean started = billing.querySkuDetails(skus, new IabHelper.OnSkuDetailsListener() {
            @Override
            public void onSkuDetailsFinished(IabResult result, List<SkuDetails> details) {
                // Only the first detail is used, as exactly one product was asked for.
                if (!result.isSuccess() || details.isEmpty()) {
                    ErrorResponder.sendError(callback, ErrorCode.PAYMENT_ERROR, String.valueOf(result));
                    return;
                }
                SkuDetails detail = details.get(0);
                // The unpaid end's action, ACTION_CANCEL, is stored with the price so that a later
                // recovery can send it.
                PaymentManager.TransactionRecord pending = new PaymentManager.TransactionRecord(productId, transactionId, sku,
                        PaymentManager.parsePrice(detail), detail.priceAmountMicros, detail.priceCurrencyCode, ACTION_CANCEL);
                // Saved on the device before the screen opens, so the record exists before
                // anything can be paid.
                PaymentManager.saveTransaction(true, pending);
                // Published under the lock, as startPurchase reads these from the purchasing
                // activity.
                synchronized (IabPurchaseManager.class) {
                    IabPurchaseManager.billing = billing;
                    IabPurchaseManager.record = pending;
                    IabPurchaseManager.callback = callback;
                }
                Activity activity = SakashoSystem.getActivity();
                activity.startActivity(new Intent(activity, SakashoIabPurchasingActivity.class));
            }
        });
        if (!started) {
            ErrorResponder.sendError(callback, ErrorCode.PAYMENT_ERROR, "Can't query the product's price");
        }
    }

    public static synchronized boolean isPurchaseReady() {
        return record != null;
    }

    /** Opens the Play purchase screen over the purchasing activity. */
    public static void startPurchase(Activity activity) {
        PaymentManager.TransactionRecord pending;
        synchronized (IabPurchaseManager.class) {
            screen = activity;
            pending = record;
        }
        // Developer payload: product id, transaction id, price, price in micros and currency,
        // joined by colons.
        String payload = pending.productId + ":" + pending.transactionId + ":" + pending.platformPrice + ":"
                + pending.platformPriceAmountMicros + ":" + pending.platformCurrencyCode;
        if (!billing.launchPurchaseFlow(activity, pending.platformProductId, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                finish(result, purchase);
            }
        }, payload)) {
            // A flow that cannot start ends like a failed one, so the server gets the cancel
            // action.
            finish(new IabResult(IabHelper.SEND_INTENT_FAILED, "Can't start the purchase flow"), null);
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False before any purchase has set billing.
        return billing != null && billing.handleActivityResult(requestCode, resultCode, data);
    }

    /** The purchasing activity closed before any result: the purchase ends unpaid. */
    public static void cancelPurchase() {
        if (billing != null) {
            billing.simulateServiceError();
        }
    }

    private static void finish(final IabResult result, final Purchase purchase) {
        final PaymentManager.TransactionRecord pending;
        final ResponseCallback caller;
        final Activity activity;
        // Taken and cleared in one locked step, so a second call finds no record and stops at the
        // null check.
        synchronized (IabPurchaseManager.class) {
            pending = record;
            caller = callback;
            activity = screen;
            initialize();
        }
        if (activity != null) {
            // The screen closes before the server is told.
            activity.finish();
        }
        if (pending == null) {
            return;
        }
        if (result.isSuccess()) {
            JSONObject receipt = new JSONObject();
            try {
                // The update's receipt is the purchase's original JSON and its signature.
                receipt.put("signed_data", purchase.originalJson).put("signature", purchase.signature);
            } catch (JSONException e) {
                // String values cannot fail
            }
            // If the update fails, Step forwards the error and the record stays on the device for
            // recovery.
            PaymentManager.updateTransaction(pending.transactionId, receipt.toString(), new Step(caller) {
                @Override
                public void onSuccess(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                    billing.consumePurchase(purchase, new IabHelper.OnConsumeListener() {
                        @Override
                        public void onConsumeFinished(Purchase consumed, IabResult consumeResult) {
                            // Removed once the consume ends, whatever its result, and only then
                            // does the caller succeed.
                            PaymentManager.removeTransaction(pending.productId);
                            caller.onSuccess(statusCode, headers, body);
                        }
                    });
                }
            });
            return;
        }
        // An unpaid end sends the stored action; the record is removed only after the server
        // accepts it.
        PaymentManager.sendTransactionAction(pending.productId, pending.transactionId, pending.recoveryAction, new Step(caller) {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                PaymentManager.removeTransaction(pending.productId);
                // A user cancel maps to PAYMENT_CANCELED, any other failure to PAYMENT_ERROR.
                ErrorResponder.sendError(caller, result.getResponse() == IabHelper.USER_CANCELLED ? ErrorCode.PAYMENT_CANCELED : ErrorCode.PAYMENT_ERROR,
                        result.toString());
            }
        });
    }

    /** A step of the purchase: its errors and id are the caller's. */
    abstract static class Step implements ResponseCallback {
        /**
         * Holding the caller lets each nested step report to the same callback.
         */
        private final ResponseCallback caller;

        Step(ResponseCallback caller) {
            this.caller = caller;
        }

        /**
         * Each step supplies only its success path.
         */
        @Override
        public abstract void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body);

        @Override
        public void onError(int statusCode, String message, byte[] body) {
            caller.onError(statusCode, message, body);
        }

        @Override
        public int getCallbackId() {
            return caller.getCallbackId();
        }
    }
}
