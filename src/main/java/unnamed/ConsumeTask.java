/*
 * Runs on a worker thread. It asks the billing service to consume each purchase in turn and
 * collects one result per purchase, in the same order. When all are done it releases the helper
 * with flagEndAsync and posts both listeners to the handler's thread. A listener that is null is
 * skipped.
 */
package unnamed;

import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes purchases on its own thread and reports each one through the handler's thread.
 */
final class ConsumeTask implements Runnable {
    private final IabHelper helper;
    private final List<Purchase> purchases;
    private final IabHelper.OnConsumeListener listener;
    private final Handler handler;
    private final IabHelper.OnConsumeMultiFinishedListener multiListener;

    ConsumeTask(IabHelper helper, List<Purchase> purchases, IabHelper.OnConsumeListener listener, Handler handler,
            IabHelper.OnConsumeMultiFinishedListener multiListener) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
        this.multiListener = multiListener;
    }

    @Override
    public void run() {
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IabResult result;
            try {
                // API version 3, the app's package name and the purchase token go to the service;
                // a response of 0 counts as success.
                int response = helper.service.consumePurchase(3, helper.context.getPackageName(), purchase.token);
                result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
            } catch (RemoteException | RuntimeException e) {
                result = new IabResult(IabHelper.REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.sku);
            }
            results.add(result);
        }
        // Called once, after every consume has finished and before any listener runs.
        helper.flagEndAsync();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The single listener gets only the first purchase and its result, so a set
                    // listener needs at least one purchase.
                    listener.onConsumeFinished(purchases.get(0), results.get(0));
                }
                if (multiListener != null) {
                    multiListener.onConsumeMultiFinished(purchases, results);
                }
            }
        });
    }
}
