/*
 * Parses the purchase JSON once in the constructor and keeps the raw text, which is what the
 * signature covers and what toString prints.
 */
package com.pribeza.googlebillingjavaversion.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as Google Play reports it: its JSON data and that data's signature.
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        originalJson = json;
        this.signature = signature;
        // getString throws JSONException when productId or purchaseToken is missing, so no
        // Purchase exists without both; a missing developerPayload gives an empty string.
        sku = o.getString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Package-private; consumeAsync passes it to the billing service.
     */
    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: " + originalJson;
    }
}
