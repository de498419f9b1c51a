/*
 * Handles the outcome of the Debit dialog started by DebitPurchase. On success it sends a request
 * to the path of the transaction id stored on the purchase and leaves the reply to
 * DebitPurchaseCommitCallback. On error or user cancel it first asks Debit to cancel the
 * transaction when an id was recorded, then reports a payment error or a cancellation to the
 * caller's callback.
 */
package unnamed;

import com.ralnevan.android.bank.Debit;

import jp.obtarel.sakasho.core.network.SakashoRequest;

final class DebitPurchaseDialogCallback implements Debit.OnProcessTransactionWithDialogComplete
{
    final DebitPurchase purchase;

    DebitPurchaseDialogCallback(DebitPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(Debit.Transaction transaction) {
        new SakashoRequest()
            .setPath("/v1/payment/transaction/" + purchase.transactionId)
            .setMethod(2)
            .send(new DebitPurchaseCommitCallback(purchase));
    }

    @Override
    public void onError(com.ralnevan.android.Error error) {
        if (purchase.transactionId != null) {
            Debit.cancelTransaction(purchase.transactionId, new DebitPurchaseCancelCallback(purchase));
        }
        LoginErrorHandler.handle(purchase.callback, ErrorCode.PAYMENT_ERROR, error);
    }


    @Override
    public void onCancel() {
        if (purchase.transactionId != null) {
            Debit.cancelTransaction(purchase.transactionId, new DebitPurchaseCancelCallback(purchase));
        }
        ErrorResponder.sendError(purchase.callback, ErrorCode.PAYMENT_CANCELED, null);
    }
}
