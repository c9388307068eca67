/*
 * Walks the plug-in once, in order, on Robolectric's main thread. It covers start, login through a
 * made-up portal redirect, the payment choice with both payments, the user-info and feedback
 * invokes, and logout. It prints what happens instead of asserting; LoveDanceTest checks the same
 * steps.
 */
package com.alterio.lovedance;

import android.app.Activity;
import android.content.Context;

import com.alterio.common.inface.SDKManager;
import com.id.InterfaceID;

import id.vtconline.audition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part (message ids and invokes) against the plug-in and prints what
 * opened, what it loaded and what Unity was told. Run with `mvn -q test -Dtest=LoveDanceExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveDanceExample {

    @Test
    public void run() {
        // Sends Robolectric's log to standard output, so the "Unity" lines print among these.
        ShadowLog.stream = System.out;
        Activity unity = show(Unity.start());
        System.out.println("client info " + LoveDanceActivity.clientInfo);
        // Must be set before paying, because its second "_" field, 3, becomes the payment page's
        // serverID.
        InterfaceID.m_PaymentString = "1001_3_role42";

        System.out.println("\n== Unity sends 1: login");
        Activity login = show(Unity.send(1));
        // A nonzero UserID makes the login screen save the user, tell Unity and finish; UserID=0
        // would reload the login page instead.
        String redirect = "https://api.portal.example/ResultLogin/?UserID=42&UserName=dancer&Token=t0k3n";
        System.out.println("portal redirects to " + redirect);
        Unity.navigate(login, redirect);
        System.out.println("login screen closes: " + login.isFinishing());

        System.out.println("\n== Unity sends 2: pay");
        Activity choice = show(Unity.send(2));
        choice.findViewById(R.id.ipa).performClick();
        Activity payFace = show(Unity.open());
        payFace.findViewById(R.id.mibi_pay_18M).performClick();
        // IabHelper.setPaid was never called, so the purchase ends as cancelled.
        Unity.open();
        System.out.println("tapped 18 Micon; billing answers unpaid, nothing charged");
        choice.findViewById(R.id.vtc).performClick();
        show(Unity.open());

        System.out.println("\n== Unity invokes setUserInfo and GetFeedBackInfo");
        SDKManager.invoke("setUserInfo", "{\"user\":{\"account\":\"7\",\"username\":\"dancer\",\"puid\":\"p7\","
                + "\"serverid\":\"3\",\"servername\":\"Jakarta\",\"roleid\":\"42\",\"rolename\":\"Dancer\","
                + "\"rolelevel\":\"10\",\"pid\":1}}");
        // Flags account 7, which setUserInfo just set, so GetFeedBackInfo tells Unity
        // MainLogic.GetFeedbackData.
        unity.getSharedPreferences("isFeedbackMessage", Context.MODE_PRIVATE).edit().putString("7", "true").commit();
        SDKManager.invoke("GetFeedBackInfo");

        System.out.println("\n== Unity sends 4: logout");
        Activity logout = show(Unity.send(4));
        // Navigating to the page's own URL is what makes the logout screen tell Unity and finish.
        Unity.navigate(logout, Unity.loaded(logout));
        System.out.println("logout screen closes: " + logout.isFinishing());
    }

    /**
     * Prints the class that opened, and also the last loaded URL when the screen has a web view.
     */
    private static Activity show(Activity activity) {
        System.out.println("opened " + activity.getClass().getName());
        if (Unity.web(activity) != null) {
            System.out.println("loaded " + Unity.loaded(activity));
        }
        return activity;
    }
}
