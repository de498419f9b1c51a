package com.pribeza.googlebillingjavaversion.util;

import java.util.HashMap;
import java.util.Map;

// The products the player owns (bought and not yet consumed), by SKU.
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    // null when the product is not owned
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
