/*
 * Stand-in for Google Play billing's inventory (billing is not rebuilt): the owned products.
 */
package com.alterio.lovedance.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> owned) {
        purchases = new HashMap<String, Purchase>(owned);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
