/*
 * Stand-in for Google Play billing's helper (billing is not rebuilt). It answers unpaid: a purchase
 * ends as cancelled by the user (response 1) unless a test's own call to setPaid(true) says that
 * the user pays. A bought product stays owned until consumed; buying an owned one answers 7. It
 * checks and makes no signature.
 */
package com.alterio.lovedance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private static boolean paid = false;
    private static int orders = 0;
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private boolean debug;

    /**
     * Ignores both arguments; Google's helper keeps the key to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the user pays. */
    public static void setPaid(boolean pays) {
        paid = pays;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Answers success at once; Google's binds the billing service and answers later, possibly with
     * failure.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        log("purchase " + sku + " paid=" + paid);
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        } else if (owned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), null);
        } else {
            Purchase purchase = new Purchase("GPA.STANDIN-" + (++orders), sku, extraData);
            owned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success."), purchase);
        }
    }

    /**
     * Always false; Google's returns true for the request code its purchase flow used.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeSynchronize(Purchase purchase) {
        owned.values().remove(purchase);
        log("consumed " + purchase.getOrderId());
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), new Inventory(owned));
    }

    public void dispose() {
    }

    private void log(String msg) {
        if (debug) {
            Log.d("IabHelper", msg);
        }
    }
}
