/*
 * Starts a debit purchase in stages: requestPurchase posts product_id and quantity as JSON to the
 * payment transaction endpoint, the success handler stores the returned transaction_id, and
 * Debit.continueTransaction then runs the dialog step with this object handed to
 * DebitPurchaseDialogCallback. The caller's callback is kept for the whole flow and receives any
 * JSON build or parse failure and any server error as is.
 */
package unnamed;

import com.ralnevan.android.bank.Debit;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DebitPurchase
{
    /**
     * Package-private so DebitPurchaseCancelCallback logs under the same tag.
     */
    static String TAG = DebitPurchase.class.getSimpleName();
    
    private final int productId;

    private final int quantity;

    final ResponseCallback callback;
    
    /**
     * Null until the creation reply is parsed; the dialog callback reads it to build the commit
     * path and to cancel the transaction.
     */
    String transactionId;
    
    public DebitPurchase(int productId, int quantity, ResponseCallback callback) {
        this.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
    }
    
    public final void requestPurchase() {
        JSONObject json = new JSONObject();
        try {
            json.put("product_id", this.productId);
            // 1商品づつしか購入しない場合は 1 設定で問題ない
            json.put("quantity", this.quantity);
        } catch (JSONException e) {
            SakashoSystem.getLogger().w(TAG, "Can't build json object", e);
            ErrorResponder.sendError(callback, "Can't build json object: " + e.getMessage());
            return;
        }
        
        String requestBody = json.toString();
        
        new SakashoRequest()
            .setPath("/v1/payment/transaction")
            .setMethod(1)
            .setBody(new JsonRequestBody(requestBody))
            .send(new ResponseCallback() {
                @Override
                public int getCallbackId() {
                    // The callback id follows the caller's callback.
                    return callback.getCallbackId();
                }

                @Override
                public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                    String jsonString = BodyCodec.decode(body);
                    
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // getString throws when transaction_id is missing, so such a reply is
                        // reported to the caller as a parse error and no dialog is started.
                        transactionId = json.getString("transaction_id");
                    } catch (JSONException e) {
                        ErrorResponder.sendError(callback, "Can't parse response JSON: " + jsonString);
                        return;
                    }

                    Debit.continueTransaction(transactionId, 
                        new DebitPurchaseDialogCallback(DebitPurchase.this));
                }

                @Override
                public void onError(int statusCode, String message, byte[] body) {
                    callback.onError(statusCode, message, body);
                }
            });
    }
}
