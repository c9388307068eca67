/*
 * Opens the web payment page for the stored user. onCreate calls viewLoad, which builds client
 * info from the model, SDK and scaled screen size. It reads UserID and UserName from the "login"
 * preferences written by WebActivity, takes the server id from InterfaceID.m_PaymentString, and
 * loads the payment URL through initWebView. The progress thread started there advances once per
 * second until onDestroy interrupts it, and WebViewC hides the bar when a page finishes.
 */
package com.alterio.lovedance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.id.InterfaceID;
import com.id.util.Base64;
import com.unity3d.player.UnityPlayer;

import id.vtconline.audition.R;

@SuppressLint("DefaultLocale") public class WebPayActivity extends Activity {

	private ProgressBar bar;
	private Thread progressThread;

	private String payResultUrl;

	private String serverId;
	private String userId;
	private String payUrl;
	private String SecretKey = "YOUR_SECRET_KEY";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payweb);
		initGoogleAnalytics();
		viewLoad();
	}
	
	private void initGoogleAnalytics() {
		Tracker tracker;
		String screenName;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance (this) ; 
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableAdvertisingIdCollection(true);
		screenName = "VTCpayment";	
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void viewLoad() {
		String phoneType = android.os.Build.MODEL;
		String osType = android.os.Build.VERSION.SDK;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel counts are multiplied by density, e.g. 1080x1920 at density 3.0 gives
		// "3240.0x5760.0pixels", since double concatenation keeps the ".0".
		double height = dm.heightPixels * dm.density ;
		double width = dm.widthPixels * dm.density;
		String screen = "" + width + "x" + height + "pixels";
		String clientinfo = phoneType + "|" + osType + "|" + screen;
		String clientInfo64 = new String(Base64.encode(clientinfo.getBytes()));
		
		Context m_Context = UnityPlayer.currentActivity;
		SharedPreferences sPreferences = m_Context.getSharedPreferences("login", Context.MODE_PRIVATE);
		String UserID = sPreferences.getString("UserID", null);
		String UserName = sPreferences.getString("UserName", null);
		
		// Takes the text between the first and second underscore, e.g. "a_7_b" gives "7"; the
		// string must contain an underscore, or index 1 is out of range.
		serverId = InterfaceID.m_PaymentString.split("_")[1];
		String url = "https://api.portal.example/Payment/?";
		// UserID and UserName come from the "login" preferences and CPID from
		// WebActivity.agencyId, so both depend on an earlier login through WebActivity.
		url = url + "UserID=" + UserID + "&UserName=" + UserName + 
				"&CPID=" + WebActivity.agencyId +
				"&ostype=1" + "&serverID=" + serverId + "&clientinfo=" + Uri.encode(clientInfo64);
		payUrl = url;
		initWebView(url);
	}

	private void initWebView(String url) {
		WebView webView = findViewById(R.id.web_view);

		bar = findViewById(R.id.progressBar1);
		// The bar is only made visible here if the layout already shows it, because this
		// setProgress never changes its visibility.
		setProgress(bar);

		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewC());
		webView.loadUrl(url);
	}
	
	private void setProgress(final ProgressBar bar) {
		bar.setMax(100);
		progressThread = new Thread() {
			public void run() {
				for (int i = 0; i < 100; i++) {
					try {
						bar.setProgress(i);
						sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		progressThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initWebView always runs from onCreate, so progressThread is set here and interrupting it
		// ends its loop.
		progressThread.interrupt();
	}

	class WebViewC extends WebViewClient {
		private int index = 0;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every link of the payment flow inside this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the bar after each finished page; the progress thread keeps running until
			// onDestroy.
			bar.setVisibility(View.GONE);
		}
	}
}
