package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the player's owned purchases, by product id.
 */
public final class Inventory {
    public final Map<String, SkuDetails> skuDetails = new HashMap<>();
    public final Map<String, Purchase> purchases = new HashMap<>();
}
