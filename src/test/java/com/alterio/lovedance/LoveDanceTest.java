/*
 * Robolectric tests of the plug-in as Unity drives it. Each test starts LoveDanceActivity afresh,
 * then sends message ids or invokes through SDKManager. It checks the screens that open, the URLs
 * their web views load, the shared preferences written, and the "Unity"-tagged log lines. Message
 * ids: 1 login, 2 pay, 4 logout, 6 change account, and USERCENTER (3) for one that the channel
 * does not offer.
 */
package com.alterio.lovedance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.id.InterfaceID;
import com.id.PayFace;
import com.unity3d.player.UnityPlayer;

import id.vtconline.audition.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class LoveDanceTest {

    /**
     * Every key is needed, as setUserInfoWithAMissingKeySavesNothing shows; account "7" ends up as
     * the int 7.
     */
    private static final String USER = "{\"user\":{\"account\":\"7\",\"username\":\"dancer\",\"puid\":\"p7\","
            + "\"serverid\":\"3\",\"servername\":\"Jakarta\",\"roleid\":\"42\",\"rolename\":\"Dancer\","
            + "\"rolelevel\":\"10\",\"pid\":1}}";

    private LoveDanceActivity unity;

    @Before
    public void start() {
        unity = Unity.start();
        // Its second "_" field, 3, is the server id that the payment page gets as serverID.
        InterfaceID.m_PaymentString = "1001_3_role42";
    }

    private SharedPreferences prefs(String name) {
        return unity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void startSetsUpTheChannelAndClientInfo() {
        assertTrue(SDKManager.getSDKInterface() instanceof InterfaceID);
        assertEquals(unity, UnityPlayer.currentActivity);
        // java.util.Base64 decodes what Android's encoder wrote, so clientInfo is plain standard
        // Base64.
        String info = new String(Base64.getDecoder().decode(LoveDanceActivity.clientInfo));
        assertEquals(WebActivity.getClientDevice() + "|" + WebActivity.getClientOsVersion() + "|"
                + WebActivity.getClientScreen(unity), info);
    }

    @Test
    public void loginRedirectSavesTheUserAndTellsUnity() {
        Activity login = Unity.send(1);
        // clientInfo is URL-encoded here, since Base64 can contain +, / and =.
        assertEquals("https://api.portal.example/ClientLogin/?CPID=10042&ostype=1&clientinfo="
                + Uri.encode(LoveDanceActivity.clientInfo), Unity.loaded(login));

        Unity.navigate(login, "https://api.portal.example/ResultLogin/?UserID=42&UserName=dancer&Token=tk");
        assertEquals("42", prefs("login").getString("UserID", null));
        assertEquals("dancer", prefs("login").getString("UserName", null));
        // Unity gets the token, user id and user name joined by "&@&", followed by the package
        // name.
        assertTrue(Unity.told("UI_ThirdLogin.OnMessageIndonesia(tk&@&42&@&dancer&@&id.vtconline.audition)"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWithNoUserLoadsTheLoginPageAgain() {
        Activity login = Unity.send(1);
        String page = Unity.loaded(login);
        // UserID=0 counts as no user: the page reloads, nothing is saved and the screen stays
        // open.
        Unity.navigate(login, "https://api.portal.example/ResultLogin/?UserID=0&UserName=&Token=");
        assertEquals(page, Unity.loaded(login));
        assertFalse(login.isFinishing());
        assertNull(prefs("login").getString("UserID", null));
    }

    @Test
    public void payOpensTheChoiceWhoseButtonsOpenBothPayments() {
        Activity choice = Unity.send(2);
        assertTrue(choice instanceof ChoiceActivity);
        // Each button starts a screen while the choice stays open; only close finishes it.
        choice.findViewById(R.id.ipa).performClick();
        assertTrue(Unity.open() instanceof PayFace);
        choice.findViewById(R.id.vtc).performClick();
        assertTrue(Unity.open() instanceof WebPayActivity);
        choice.findViewById(R.id.close).performClick();
        assertTrue(choice.isFinishing());
    }

    /** An SDK whose pay has no screen of its own. */
    public static class PanelSDK extends InterfaceID {
        @Override
        public void pay(int id, Context context) {
        }
    }

    @Test
    public void sdkWithoutItsOwnPayScreenGetsTheDefaultPanel() {
        SDKManager.init(PanelSDK.class);
        assertTrue(Unity.send(2) instanceof PayFace);
        // Switching back shows that the annotation decides: InterfaceID's pay opens the choice
        // instead.
        SDKManager.init(InterfaceID.class);
        assertTrue(Unity.send(2) instanceof ChoiceActivity);
    }

    @Test
    public void webPaymentLoadsThePaymentPage() {
        // The payment URL takes UserID and UserName from these "login" preferences, and serverID 3
        // from m_PaymentString.
        prefs("login").edit().putString("UserID", "42").putString("UserName", "dancer").commit();
        Unity.send(1);
        Unity.send(2).findViewById(R.id.vtc).performClick();
        String url = Unity.loaded(Unity.open());
        // Only a prefix is compared, so the clientinfo that follows is not checked.
        assertTrue(url, url.startsWith("https://api.portal.example/Payment/?UserID=42&UserName=dancer&CPID=10042"
                + "&ostype=1&serverID=3&clientinfo="));
    }

    @Test
    public void logoutLoadsTheLogoutPageAndTellsUnity() {
        prefs("login").edit().putString("UserID", "42").putString("UserName", "dancer").commit();
        Unity.send(1);
        Activity logout = Unity.send(4);
        String url = Unity.loaded(logout);
        // Logout uses the sandbox host and lower-case parameter names, unlike login and payment.
        assertEquals("https://sandbox.api.portal.example/clientlogout/?userid=42&username=dancer&cpid=10042"
                + "&ostype=1&clientinfo=" + Uri.encode(LoveDanceActivity.clientInfo), url);
        // Navigating to the logout URL itself makes the screen tell Unity and finish.
        Unity.navigate(logout, url);
        assertTrue(Unity.told("MainLogic.OnMessageLogout()"));
        assertTrue(logout.isFinishing());
    }

    @Test
    public void changeAccountOpensTheLogin() {
        Activity login = Unity.send(6);
        // changeAccount reuses login, so the extra is "login" here too.
        assertEquals("login", login.getIntent().getStringExtra("from"));
        assertTrue(Unity.loaded(login).startsWith("https://api.portal.example/ClientLogin/?CPID=10042"));
    }

    @Test
    public void otherMessagesReachExpandMessage() {
        // No screen opens, and InterfaceID's expandMessage logs id 3.
        assertNull(Unity.send(SDKInterface.USERCENTER));
        assertTrue(Unity.told("offers no message 3"));
    }

    @Test
    public void invokeRunsSdkAndManagerMethods() {
        // Names reach either the SDK (login) or SDKManager itself (SendUnityMessage, where "2"
        // acts as message id 2).
        SDKManager.invoke("login");
        assertTrue(Unity.open() instanceof WebActivity);
        SDKManager.invoke("SendUnityMessage", "2");
        assertTrue(Unity.open() instanceof ChoiceActivity);
    }

    @Test
    public void invokeLogsErrorsAndRunsNothing() {
        // Each bad call only logs: no arguments, an empty name, and a name found nowhere.
        SDKManager.invoke();
        assertTrue(Unity.told("args is null"));
        SDKManager.invoke("");
        assertTrue(Unity.told("methodName is null"));
        SDKManager.invoke("noSuchMethod");
        assertTrue(Unity.told("method \"noSuchMethod\" not found"));
    }

    @Test
    public void setUserInfoSetsTheUserAndSavesTheAccount() {
        SDKManager.invoke("setUserInfo", USER);
        // Account "7" is kept as the int 7, both in accountID and in the "accountid" preferences.
        assertEquals(7, SDKManager.accountID);
        assertEquals("Dancer", SDKManager.roleName);
        assertEquals(1, SDKManager.pid);
        assertEquals(7, prefs("accountid").getInt("account", 0));
    }

    @Test
    public void setUserInfoWithAMissingKeySavesNothing() {
        // Renaming pid removes a needed key, so no account is saved.
        SDKManager.invoke("setUserInfo", USER.replace("\"pid\":1", "\"pidx\":1"));
        assertFalse(prefs("accountid").contains("account"));
    }

    @Test
    public void feedbackTellsUnityOnlyWhenTheAccountHasIt() {
        SDKManager.invoke("setUserInfo", USER);
        // The flag is the string "true" or "false", keyed by the account id that setUserInfo set.
        prefs("isFeedbackMessage").edit().putString("7", "false").commit();
        SDKManager.invoke("GetFeedBackInfo");
        assertFalse(Unity.told("MainLogic.GetFeedbackData"));
        prefs("isFeedbackMessage").edit().putString("7", "true").commit();
        SDKManager.invoke("GetFeedBackInfo");
        assertTrue(Unity.told("MainLogic.GetFeedbackData"));
    }
}
