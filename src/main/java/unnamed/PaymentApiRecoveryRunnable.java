/*
 * Recovers purchases in two phases. Each phase is a recursion that pops the head of a list and
 * continues only from the previous step's onSuccess, so one server call or consume runs at a time.
 * ensureSetup comes before the inventory query. When no owned purchases remain, finishPurchases
 * hands over to finishRecords with the stored transactions. Each Step overrides only onSuccess, so
 * a step that does not succeed ends the chain there. recovered accumulates across both phases and
 * is reported once at the end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes the Google Play purchases left unfinished: each owned purchase whose payload names a
 * transaction is sent to the server (update) and consumed; with forceToFinish, each pending
 * record left without a purchase gets its recovery action sent. Pending records are removed as
 * they finish. Answers {"recovered": n, "pending": m}.
 */
final class PaymentApiRecoveryRunnable implements Runnable {
    /**
     * Without this flag the remaining records are only counted in "pending", never sent.
     */
    private final boolean forceToFinish;
    private final ResponseCallback callback;
    /**
     * Starts at 0 and is incremented for each purchase consumed and each record sent.
     */
    private int recovered;

    PaymentApiRecoveryRunnable(boolean forceToFinish, ResponseCallback callback) {
        this.forceToFinish = forceToFinish;
        this.callback = callback;
    }

    @Override
    public void run() {
        PaymentApi.ensureSetup(new IabPurchaseManager.Step(callback) {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                // queryInventory returns false when the query could not start; that case is
                // answered below, while the listener answers a started query that fails.
                boolean started = PaymentApi.getBilling().queryInventory(new IabHelper.OnInventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (!result.isSuccess()) {
                            ErrorResponder.sendError(callback, ErrorCode.PAYMENT_ERROR, result.toString());
                            return;
                        }
                        // This is a copy, because finishPurchases removes entries from the list it
                        // is given.
                        finishPurchases(new ArrayList<>(inventory.purchases.values()));
                    }
                });
                if (!started) {
                    ErrorResponder.sendError(callback, ErrorCode.PAYMENT_ERROR, "Can't query the owned purchases");
                }
            }
        });
    }

    private void finishPurchases(final List<Purchase> purchases) {
        if (purchases.isEmpty()) {
            // Phase two starts only when the owned purchases are exhausted. The stored records are
            // copied because finishRecords removes from its list.
            finishRecords(new ArrayList<>(PaymentManager.loadTransactions()));
            return;
        }
        final Purchase purchase = purchases.remove(0);
        final PaymentManager.TransactionRecord record = PaymentManager.TransactionRecord.decodeTransaction(purchase.developerPayload);
        // A purchase whose payload gives no record, or a record with no transaction id, is
        // skipped: it is not updated, consumed or counted.
        if (record == null || record.transactionId == null) {
            finishPurchases(purchases);
            return;
        }
        JSONObject receipt = new JSONObject();
        try {
            // For example, the receipt is {"signed_data": <the purchase JSON text>, "signature":
            // <its signature>}.
            receipt.put("signed_data", purchase.originalJson).put("signature", purchase.signature);
        } catch (JSONException e) {
            // String values cannot fail
        }
        PaymentManager.updateTransaction(record.transactionId, receipt.toString(), new IabPurchaseManager.Step(callback) {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                // The purchase is consumed only after the server update has succeeded.
                PaymentApi.getBilling().consumePurchase(purchase, new IabHelper.OnConsumeListener() {
                    @Override
                    public void onConsumeFinished(Purchase consumed, IabResult result) {
                        // Removes the pending record by product id, counts it, then moves on to
                        // the next purchase.
                        PaymentManager.removeTransaction(record.productId);
                        recovered++;
                        finishPurchases(purchases);
                    }
                });
            }
        });
    }

    private void finishRecords(final List<PaymentManager.TransactionRecord> records) {
        // Without force, the stored records are left untouched and counted, e.g. two records give
        // {"recovered": r, "pending": 2}. With force, this branch is reached only once the list is
        // empty, so pending is 0.
        if (records.isEmpty() || !forceToFinish) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("recovered", recovered).put("pending", records.size());
            } catch (JSONException e) {
                // int values cannot fail
            }
            // The summary is delivered as a 200 success with no headers.
            callback.onSuccess(200, new ResponseHeader[0], BodyCodec.encode(answer.toString()));
            return;
        }
        final PaymentManager.TransactionRecord record = records.remove(0);
        // Sends the record's stored recoveryAction for its product and transaction id.
        PaymentManager.sendTransactionAction(record.productId, record.transactionId, record.recoveryAction, new IabPurchaseManager.Step(callback) {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                PaymentManager.removeTransaction(record.productId);
                recovered++;
                finishRecords(records);
            }
        });
    }
}
