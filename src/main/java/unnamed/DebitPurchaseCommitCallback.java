/*
 * Forwards every callback call unchanged to the callback of the purchase given at construction, so
 * the purchase's caller gets the commit's success or error and that callback's id.
 */
package unnamed;

/**
 * Hands the answer to a Debit purchase's commit to the purchase's caller.
 */
final class DebitPurchaseCommitCallback implements ResponseCallback {
    private final DebitPurchase purchase;

    DebitPurchaseCommitCallback(DebitPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        purchase.callback.onSuccess(statusCode, headers, body);
    }

    @Override
    public void onError(int statusCode, String message, byte[] body) {
        purchase.callback.onError(statusCode, message, body);
    }

    @Override
    public int getCallbackId() {
        return purchase.callback.getCallbackId();
    }
}
