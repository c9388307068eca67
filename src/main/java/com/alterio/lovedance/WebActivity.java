/*
 * Shows a web login page in a WebView and passes a successful login to the Unity game. onResume
 * calls viewLoad, which reads the launch extra "from" and the agency id from assets. For "login"
 * it builds the login URL with Base64 client info and loads it through initWebView, which also
 * starts a progress thread. WebViewC watches each page start for a URL containing ResultLogin,
 * parses its query, stores UserID and UserName in the "login" preferences of
 * UnityPlayer.currentActivity and messages Unity. The logout and payment screens read the static
 * agencyId and those preferences.
 */
package com.alterio.lovedance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.id.util.Base64;
import com.unity3d.player.UnityPlayer;

import id.vtconline.audition.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

@SuppressLint("DefaultLocale") public class WebActivity extends Activity {

	private String from="";
	
	private boolean isLogin;

	private ProgressBar bar;
	private Thread progressThread;

	/**
	 * Static, so the WebView can be reached without an instance; onCreate replaces it each time
	 * the activity is created.
	 */
	public static WebView web;
	private HashMap<String, String> map;

	/**
	 * Filled by viewLoad from assets/media.txt and read as the CPID value by WebLogoutActivity and
	 * WebPayActivity; it stays empty until viewLoad has run.
	 */
	public static String agencyId = "";
	private String loginResultUrl;

	/**
	 * Base64 of the device|os|screen text, set by callLoginHtml each time the login URL is built.
	 */
	public String clientInfo64;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        initGoogleAnalytics();
		setContentView(R.layout.payweb);
		
		isLogin = true;
		web = findViewById(R.id.web_view);
		bar = findViewById(R.id.progressBar1);
	}
	
	private void initGoogleAnalytics() {
		Tracker tracker;
		String screenName;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance (this) ; 
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableAdvertisingIdCollection(true);
		screenName = "VTCLogin";	
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (progressThread != null) {
			progressThread.interrupt();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen rebuilds the URL and reloads the
		// login page from scratch.
		viewLoad();
	}
	
	private void viewLoad() {
		Intent intent = this.getIntent();
		// The launching Intent must carry extras with a "from" key; any value other than "login"
		// leaves the WebView with nothing loaded.
		from = intent.getExtras().getString("from");
		
		agencyId = readFromAssets();
		
		if ("login".equals(from)) {
			callLoginHtml();
		}else if ("accountStting".equals(from)) {
			
		}
	}
	
	private void callLoginHtml() {
		String url = "https://api.portal.example/ClientLogin/?";
		loginResultUrl = LoveDanceActivity.loginUrl;
		String phoneType = getClientDevice();
		String osType = getClientOsVersion();
		String screen = getClientScreen(WebActivity.this);
		// The three fields are joined with |, e.g. "maker model|13|1080*1920 pixels,5.5 inches",
		// before being Base64-encoded.
		String clientinfo = phoneType + "|" + osType + "|" + screen ;
		clientInfo64 = new String(Base64.encode(clientinfo.getBytes()));
		// The Base64 text is URI-encoded so that characters such as + / = are not read as query
		// syntax.
		String body = "CPID=" + agencyId+"&ostype=1&" + "clientinfo=" + Uri.encode(clientInfo64);
		url = url  + body;
		
		initWebView( url);
	}
	
	public static final String getClientDevice(){
		return   Build.MANUFACTURER  + " " + Build.MODEL;
	}
	
	public static final String getClientOsVersion() {
		return Build.VERSION.RELEASE;
	} 
	
	public static final String getClientScreen(Context context) {
		 WindowManager wm = (WindowManager) context
	                .getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        DisplayMetrics dm = new DisplayMetrics();
	        display.getMetrics(dm);

	        int mWidthpixels = dm.widthPixels;
	        int mHeightPixels = dm.heightPixels;
	        // Width and height in inches are pixels divided by dpi; e.g. 1080/400 = 2.7 and
	        // 1920/400 = 4.8 give sqrt(7.29 + 23.04) ≈ 5.51 as the diagonal.
	        double x = Math.pow(mWidthpixels / dm.xdpi, 2);
	        double y = Math.pow(mHeightPixels / dm.ydpi, 2);
	        double screenInches = Math.sqrt(x + y);// 屏幕尺寸  
	        // 格式化宽度高度  
	        return String.format("%s*%s pixels,%s inches", mWidthpixels,  
	                mHeightPixels, screenInches);  
	}

	private void initWebView(String url) {
		// The progress thread starts before the load; onPageFinished hides the bar, but only
		// onPause interrupts the thread.
		setProgress(bar);

		// Clearing the cache makes each login visit fetch fresh pages rather than reuse stored
		// ones.
		web.clearCache(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setWebViewClient(new WebViewC());
		web.loadUrl(url);
	}
	
	// Reads the agency id (at most 20 bytes) from assets/media.txt.
	public String readFromAssets(){
		String result;
		InputStream inputStream;
		try {
			inputStream = getAssets().open("media.txt");
			BufferedInputStream bis = new BufferedInputStream(inputStream);
	        byte[] bytes = new byte[20];
	        // A single read fills at most 20 bytes, and size is how many arrived, so a longer file
	        // is cut to its first 20 bytes.
	        int size = bis.read(bytes);
	        byte[] buf = new byte[size];
	        for(int i=0;i<size;i++){
	        	buf[i] = bytes[i];
	        }
	        result = new String(buf);
	        bis.close();
	        inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On an IO failure the agency id becomes null, and the login URL then carries the text
			// CPID=null.
			result = null;
		}
		return result;
	}
	
	class WebViewC extends WebViewClient {
		private int index = 0;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView, and returning true keeps the system from
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			String loginResultKey = "ResultLogin";

			// Only the login flow inspects URLs; the portal signals its result by navigating to a
			// URL containing ResultLogin.
			if (isLogin && "login".equals(from)) {
				if (url.indexOf(loginResultKey) != -1) {
					// For "...?UserID=42&UserName=u1&Token=t", element 1 of the split on ? is the
					// query, which gives three pairs; a pair like "x=" splits to one element and
					// is skipped, and "a=b=c" keeps only b.
					String query = url.split("\\?")[1];
					String[] params = query.split("&");
					map = new HashMap<String, String>();
					if(!map.isEmpty()) {
						map.clear();
					}
					for(int i=0; i<params.length; i++) {
						String[] keyValue = params[i].split("=");
						if(keyValue.length >= 2) {
							map.put(keyValue[0], keyValue[1]);
						}
					}
					// UserID must be present and numeric or parseInt throws; zero or a negative id
					// counts as failure and reloads the login page.
					if(Integer.parseInt(map.get("UserID")) > 0) {
						Context m_Context = UnityPlayer.currentActivity;
						// The logout and payment screens later read these keys from this same
						// "login" file.
						SharedPreferences sPreferences = m_Context.getSharedPreferences("login", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorLogin = sPreferences.edit();
						editorLogin.putString("UserID", map.get("UserID"));
						editorLogin.putString("UserName", map.get("UserName"));
						editorLogin.commit();
						
						String Packname = m_Context.getPackageName();
						// Unity receives Token, UserID, UserName and the package name joined by
						// "&@&", in that order.
						UnityPlayer.UnitySendMessage("UI_ThirdLogin", "OnMessageIndonesia", map.get("Token") + "&@&" + map.get("UserID")+ "&@&" + 
								map.get("UserName") + "&@&" + Packname);
						finish();
					} else {
						callLoginHtml();
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for every finished page, so the bar stays hidden after the first load even
			// though the thread keeps counting.
			bar.setVisibility(View.GONE);
		}
	}
	
	private String getClientIMEI() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telMgr.getDeviceId();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves the bar one step per second from 0 to 99; an interrupt during sleep throws
	 * InterruptedException and ends the thread at once.
	 */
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
}
