/*
 * Runs the blocking helper.querySkuDetails, which fills details. It then releases the helper's
 * async flag and posts the result to the handler, so the listener runs on the handler's thread.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the details of the given products on its own thread; reports through the handler's
 * thread.
 */
final class SkuDetailsQueryTask implements Runnable {
    private final IabHelper helper;
    private final String itemType;
    private final ArrayList<String> skus;
    private final IabHelper.OnSkuDetailsListener listener;
    private final Handler handler;

    SkuDetailsQueryTask(IabHelper helper, String itemType, ArrayList<String> skus, IabHelper.OnSkuDetailsListener listener, Handler handler) {
        this.helper = helper;
        this.itemType = itemType;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        final List<SkuDetails> details = new ArrayList<>();
        IabResult result;
        try {
            result = helper.querySkuDetails(itemType, skus, details);
        } catch (Exception e) {
            result = new IabResult(IabHelper.REMOTE_EXCEPTION, "Error querying prices of items: " + e);
        }
        // Runs on both paths before posting, so the helper is free again by the time the listener
        // is called.
        helper.flagEndAsync();
        // A final copy, so the posted Runnable can capture it.
        final IabResult finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsFinished(finalResult, details);
            }
        });
    }
}
