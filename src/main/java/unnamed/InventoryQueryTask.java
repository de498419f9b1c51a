/*
 * Runs on a worker thread. It fetches the owned in-app purchases from the billing service, keeps
 * those whose signature the helper accepts, and can then fetch the product details of the owned
 * ones plus any extra ids. It ends the helper's async operation before posting the result and
 * inventory to the listener on the handler's thread. That order lets the listener start another
 * billing call at once.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the player's owned purchases (with a valid signature) and, when asked, the details of
 * those and of more products, on its own thread; reports through the handler's thread.
 */
final class InventoryQueryTask implements Runnable {
    private final IabHelper helper;
    private final boolean querySkuDetails;
    private final List<String> moreSkus;
    private final IabHelper.OnInventoryListener listener;
    private final Handler handler;

    InventoryQueryTask(IabHelper helper, boolean querySkuDetails, List<String> moreSkus, IabHelper.OnInventoryListener listener, Handler handler) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        final Inventory inventory = new Inventory();
        IabResult result;
        try {
            Bundle owned = helper.service.getPurchases(3, helper.context.getPackageName(), "inapp", null);
            int response = IabHelper.getResponseCode(owned.get("RESPONSE_CODE"));
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A missing data or signature list is reported as BAD_RESPONSE even when the code is
            // 0. A nonzero code is passed on as is.
            if (response != 0 || data == null || signatures == null) {
                result = new IabResult(response != 0 ? response : IabHelper.BAD_RESPONSE, "Error refreshing inventory (querying owned items).");
            } else {
                for (int i = 0; i < data.size(); i++) {
                    // Entries that fail verification are skipped without error. Purchases are
                    // keyed by product id, so a later entry with the same id replaces an earlier
                    // one.
                    if (helper.verify(data.get(i), signatures.get(i))) {
                        Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                        inventory.purchases.put(purchase.sku, purchase);
                    }
                }
                result = new IabResult(0, "Inventory refresh successful.");
                // The details query can replace the earlier success with its own failure result.
                // The owned purchases already gathered are still delivered. For example, owned
                // {"a"} plus moreSkus {"b"} queries "a" and "b".
                if (querySkuDetails) {
                    List<String> skus = new ArrayList<>(inventory.purchases.keySet());
                    if (moreSkus != null) {
                        skus.addAll(moreSkus);
                    }
                    List<SkuDetails> details = new ArrayList<>();
                    if (!skus.isEmpty()) {
                        result = helper.querySkuDetails("inapp", skus, details);
                    }
                    for (SkuDetails detail : details) {
                        inventory.skuDetails.put(detail.sku, detail);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the queries, not only a RemoteException, is reported with the
            // REMOTE_EXCEPTION code. The inventory may be partly filled.
            result = new IabResult(IabHelper.REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
        }
        helper.flagEndAsync();
        final IabResult finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }
}
