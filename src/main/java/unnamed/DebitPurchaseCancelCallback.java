/*
 * Receives the result of Debit.cancelTransaction for a purchase whose dialog step failed or was
 * cancelled; both outcomes are only logged under DebitPurchase's tag, so the caller's callback
 * never hears about the cancel itself.
 */
package unnamed;

import com.ralnevan.android.bank.Debit;

import jp.obtarel.sakasho.core.SakashoSystem;

final class DebitPurchaseCancelCallback implements Debit.OnProcessTransactionComplete
{
    final DebitPurchase purchase;

    DebitPurchaseCancelCallback(DebitPurchase purchase) {
        this.purchase = purchase;
    }
    
    @Override
    public void onSuccess(Debit.Transaction transaction) {
        SakashoSystem.getLogger().d(DebitPurchase.TAG, "canceled transation : " + transaction.getId());
    }
    
    @Override
    public void onError(com.ralnevan.android.Error error) {
        SakashoSystem.getLogger().d(DebitPurchase.TAG, "cancel transaction faulure: " + error.toString());
    }
}
