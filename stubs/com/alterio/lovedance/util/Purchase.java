/*
 * Stand-in for a Google Play purchase (billing is not rebuilt), made by the IabHelper stand-in.
 */
package com.alterio.lovedance.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String orderId;
    private final long purchaseTime;
    private final String originalJson;

    /**
     * Builds its JSON from the fields; Google's Purchase parses the store's JSON and signature.
     */
    Purchase(String orderId, String sku, String developerPayload) {
        this.orderId = orderId;
        this.purchaseTime = System.currentTimeMillis();
        try {
            this.originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseTime", purchaseTime).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
