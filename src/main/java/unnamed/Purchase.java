/*
 * Parses the purchase JSON once at construction, keeping the raw text and the signature for the
 * receipt sent to the server.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play purchase: its signed data (INAPP_PURCHASE_DATA) and signature.
 */
public final class Purchase {
    public final String sku;
    public final String token;
    public final String developerPayload;
    public final String originalJson;
    public final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        // A missing productId makes getString throw JSONException, so construction fails.
        sku = o.getString("productId");
        // Reads purchaseToken, else token; with neither present the result is "".
        token = o.optString("purchaseToken", o.optString("token"));
        developerPayload = o.optString("developerPayload", null);
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
