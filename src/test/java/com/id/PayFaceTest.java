/*
 * Tests PayFace's Google Play flow. Each test opens PayFace through message 2 and the choice's ipa
 * button, then taps the 18M product and checks toasts, failure dialogs and whether the SKU stays
 * owned. IabHelper answers unpaid unless setPaid(true) is called, and @After clears that static
 * flag so it cannot reach the next test.
 */
package com.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alterio.lovedance.Unity;
import com.alterio.lovedance.util.IabHelper;
import com.alterio.lovedance.util.IabResult;

import example.payments.api.PaymentServer;

import id.vtconline.audition.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFaceTest {

    /**
     * The SKU that tapping 18M consumes when it is already owned.
     */
    private static final String SKU = "id.vtconline.audition.14";

    private PayFace payFace;

    @Before
    public void openPayFace() {
        Unity.start();
        InterfaceID.m_PaymentString = "1001_3_role42";
        Unity.send(2).findViewById(R.id.ipa).performClick();
        payFace = (PayFace) Unity.open();
    }

    @After
    public void unpaid() {
        IabHelper.setPaid(false);
    }

    private void tap() {
        payFace.findViewById(R.id.mibi_pay_18M).performClick();
        // Unity.open idles the main looper, so work the tap posted is done before the checks.
        Unity.open();
    }

    private boolean owned() {
        boolean[] owned = new boolean[1];
        // The array is read right away, which works only because IabHelper calls the listener
        // before returning.
        PayFace.mIabHelper.queryInventoryAsync(true, null, (result, inventory) -> owned[0] = inventory.getPurchase(SKU) != null);
        return owned[0];
    }

    @Test
    public void paidPurchaseIsConfirmedByTheServerAndConsumed() throws Exception {
        IabHelper.setPaid(true);
        PaymentServer.start();
        try {
            tap();
        } finally {
            PaymentServer.stop();
        }
        assertEquals("Google recharge success", ShadowToast.getTextOfLatestToast());
        assertFalse(owned());
    }

    @Test
    public void paidPurchaseFailsWithoutTheServerAndIsConsumed() {
        IabHelper.setPaid(true);
        tap();
        // With no server the confirmation fails, yet the purchase is still consumed.
        assertEquals("Google recharge failed", ShadowToast.getTextOfLatestToast());
        assertFalse(owned());
    }

    @Test
    public void unpaidPurchaseShowsNothing() {
        tap();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(owned());
    }

    @Test
    public void ownedProductIsLookedUpAndConsumed() {
        IabHelper.setPaid(true);
        // Buys the SKU directly so it is already owned before the tap.
        PayFace.mIabHelper.launchPurchaseFlow(payFace, SKU, PayFace.RC_REQUEST, (result, purchase) -> { }, "");
        assertTrue(owned());
        tap();
        assertFalse(owned());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingFailuresShowTheirDialogs() {
        // Billing codes 3 to 6 map to these messages in order, all under one title.
        int[] codes = {3, 4, 5, 6};
        int[] texts = {R.string.payface_google_response_result_billing_unavailable,
                R.string.payface_google_response_result_item_unavailable,
                R.string.payface_google_response_result_developer_error,
                R.string.payface_google_response_result_error};
        for (int i = 0; i < codes.length; i++) {
            // Calls the listener directly with a null purchase; no purchase flow runs.
            payFace.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(codes[i], "failed"), null);
            ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(payFace.getString(texts[i]), dialog.getMessage().toString());
            assertEquals(payFace.getString(R.string.payface_google_response_title), dialog.getTitle().toString());
        }
    }

    @Test
    public void backButtonCloses() {
        payFace.findViewById(R.id.mibi_returnbutton).performClick();
        assertTrue(payFace.isFinishing());
    }
}
