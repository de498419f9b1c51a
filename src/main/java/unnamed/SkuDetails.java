/*
 * Parses one product entry at construction. productId is required: getString throws JSONException
 * without it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play product's details, from one DETAILS_LIST entry.
 */
public final class SkuDetails {
    public final String sku;
    public final String price;
    public final long priceAmountMicros;
    public final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price", null);
        // optLong gives 0 when the field is missing. A value of 1990000 micros stands for 1.99
        // units of the currency.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code", null);
    }
}
