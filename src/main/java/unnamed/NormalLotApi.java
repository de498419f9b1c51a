/*
 * Requests the items of a normal-lot product for a quantity; productId goes into the path and
 * quantity into the query string without checks, and the reply reaches the callback through
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class NormalLotApi
{
    private final static String TAG = NormalLotApi.class.getSimpleName();

    private NormalLotApi() {
        
    }

    public static void requestNormalLotItem(int productId, int quantity, ResponseCallback callback) {
        new SakashoRequest()
            .setPath("/v1/normal_lot_product/normal_lot_items/" + productId + "?quantity=" + quantity)
            .send(new CookedResponseDelegate(callback));
    }
}
