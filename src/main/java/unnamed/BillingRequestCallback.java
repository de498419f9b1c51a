/*
 * Wraps a caller's callback so that a product list answer gets store prices before the caller sees
 * it. onSuccess parses the body and collects each product's platform_product_id. It then waits for
 * billing setup through PaymentApi.ensureSetup and queries the SKU details. The price fields go
 * into the matching products of the same parsed JSON, which is re-encoded and forwarded with the
 * original status and headers. Errors and the callback id pass straight through.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the Play prices to a list of Google Play products ({"products": [{"platform_product_id":
 * ..., ...}]}): each product gets platform_price, platform_price_amount_micros and
 * platform_currency_code.
 */
final class BillingRequestCallback implements ResponseCallback {
    private final ResponseCallback callback;

    BillingRequestCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * statusCode and headers are final because the listener below reads them after setup and the
     * query have finished.
     */
    @Override
    public void onSuccess(final int statusCode, final ResponseHeader[] headers, byte[] body) {
        final JSONObject json = JsonUtil.parseBody(body);
        final JSONArray products = json == null ? null : json.optJSONArray("products");
        // When parseBody gives null, or there is no "products" array, the answer becomes
        // INVALID_RESPONSE.
        if (products == null) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_RESPONSE, null);
            return;
        }
        final ArrayList<String> skus = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            // Entries that are not objects or have no platform_product_id are left out of the
            // query.
            if (product != null && product.has("platform_product_id")) {
                skus.add(product.optString("platform_product_id"));
            }
        }
        if (skus.isEmpty()) {
            // With no ids to query, billing is never touched and the answer is forwarded
            // re-encoded but otherwise unchanged.
            callback.onSuccess(statusCode, headers, BodyCodec.encode(json.toString()));
            return;
        }
        PaymentApi.ensureSetup(new IabPurchaseManager.Step(callback) {
            @Override
            public void onSuccess(int setupStatus, ResponseHeader[] setupHeaders, byte[] setupBody) {
                // The query runs only in the step's onSuccess, that is after setup.
                boolean started = PaymentApi.getBilling().querySkuDetails(skus, new IabHelper.OnSkuDetailsListener() {
                    @Override
                    public void onSkuDetailsFinished(IabResult result, List<SkuDetails> details) {
                        if (!result.isSuccess()) {
                            // A failed query answers PAYMENT_ERROR with the result's text, and the
                            // caller gets no product list.
                            ErrorResponder.sendError(callback, ErrorCode.PAYMENT_ERROR, result.toString());
                            return;
                        }
                        try {
                            for (int i = 0; i < products.length(); i++) {
                                // Unlike the first loop, getJSONObject throws on a non-object
                                // entry, so such an entry turns the whole answer into
                                // INVALID_RESPONSE.
                                JSONObject product = products.getJSONObject(i);
                                for (SkuDetails detail : details) {
                                    // Each product is checked against every detail; with products
                                    // A and B and details only for A, only A gains the three price
                                    // fields.
                                    if (detail.sku.equals(product.optString("platform_product_id"))) {
                                        product.put("platform_price", detail.price)
                                                .put("platform_price_amount_micros", detail.priceAmountMicros)
                                                .put("platform_currency_code", detail.priceCurrencyCode);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            ErrorResponder.sendError(callback, ErrorCode.INVALID_RESPONSE, null);
                            return;
                        }
                        callback.onSuccess(statusCode, headers, BodyCodec.encode(json.toString()));
                    }
                });
                if (!started) {
                    // A false return is answered with PAYMENT_ERROR here, apart from the listener.
                    ErrorResponder.sendError(callback, ErrorCode.PAYMENT_ERROR, "Can't query the products' prices");
                }
            }
        });
    }

    @Override
    public void onError(int statusCode, String message, byte[] body) {
        callback.onError(statusCode, message, body);
    }

    @Override
    public int getCallbackId() {
        return callback.getCallbackId();
    }
}
