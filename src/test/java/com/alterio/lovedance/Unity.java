/*
 * Lets tests act as Unity and Android under Robolectric. A message id goes to SDKManager, the main
 * looper is idled, and the next started intent is built into a live activity. Web screens are read
 * through their WebView's last loaded URL and steered by calling its WebViewClient by hand. What
 * Unity is told is seen only through log lines tagged "Unity".
 */
package com.alterio.lovedance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterio.common.inface.SDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's and Android's parts for the tests and the example. */
public class Unity {

    public static LoveDanceActivity start() {
        // setup() runs create, start and resume, so SDKManager.init and clientInfo are done on
        // return.
        return Robolectric.buildActivity(LoveDanceActivity.class).setup().get();
    }

    /** Sends a message id as Unity does and launches the screen it opened, or gives null. */
    public static Activity send(int message) {
        SDKManager.SendUnityMessage(message);
        return open();
    }

    /** Runs what waits on the main thread, then launches the screen that it started, as Android would, or gives null. */
    public static Activity open() {
        // Runs posted main-thread work first, so activities started from it are recorded before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes one recorded intent off Robolectric's list, so repeated calls walk through them;
        // an empty list gives null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static WebView web(Activity activity) {
        return activity.findViewById(id.vtconline.audition.R.id.web_view);
    }

    public static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** The page's navigation to url, as the WebView hands it to its client. */
    public static void navigate(Activity activity, String url) {
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        // Calls both hooks directly, as the WebView would on navigation; no page is fetched.
        client.shouldOverrideUrlLoading(web(activity), url);
        client.onPageStarted(web(activity), url, null);
    }

    public static boolean told(String text) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains(text));
    }
}
