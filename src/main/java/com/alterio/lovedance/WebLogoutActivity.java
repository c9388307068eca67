/*
 * Logs the stored user out on the web portal and tells the Unity game right away. onCreate starts
 * the progress thread and reads UserID and UserName from the "login" preferences that WebActivity
 * writes. It adds WebActivity.agencyId and LoveDanceActivity.clientInfo to build the logout URL,
 * then loads it. WebLogoutClient messages Unity and finishes the activity as soon as the first
 * page starts, and onDestroy stops the progress thread.
 */
package com.alterio.lovedance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import id.vtconline.audition.R;

public class WebLogoutActivity extends Activity {

	private ProgressBar bar;
	private Thread progressThread;

	private WebView web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payweb);
		initGoogleAnalytics();
		web = findViewById(R.id.web_view);
		bar = findViewById(R.id.progressBar1);
		
		// Started before any other setup, so progressThread is always set by the time onDestroy
		// interrupts it.
		setProgress(bar);

		web.clearCache(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setWebViewClient(new WebLogoutClient());
		
		Context m_Context = UnityPlayer.currentActivity;
		SharedPreferences sPreferences = m_Context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Both values are null when no login has been stored, and string concatenation then puts
		// the text null into the URL.
		String UserID = sPreferences.getString("UserID", null);
		String UserName = sPreferences.getString("UserName", null);
		
		String url = "https://sandbox.api.portal.example/clientlogout/?userid=" + UserID + "&username=" + UserName + 
				"&cpid=" + WebActivity.agencyId + "&ostype=1" + "&clientinfo=" + Uri.encode(LoveDanceActivity.clientInfo);
		web.loadUrl(url);
	}
	
	private void initGoogleAnalytics() {
		Tracker tracker;
		String screenName;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance (this) ; 
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableAdvertisingIdCollection(true);
		screenName = "VTCLogout";	
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private class WebLogoutClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links stay inside this WebView instead of opening another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Fires on the first page start, so Unity gets the logout message and the activity
			// closes while the logout page is still loading.
			UnityPlayer.UnitySendMessage("MainLogic", "OnMessageLogout", "");
			finish();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the bar if a page finishes before finish() has taken effect.
			bar.setVisibility(View.GONE);
		}
	}
	
	private void setProgress(final ProgressBar bar) {
		bar.setMax(100);
		bar.setVisibility(View.VISIBLE);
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
		progressThread.interrupt();
	}

}
