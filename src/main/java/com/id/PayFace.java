/*
 * Runs a Google Play purchase screen. Each pack button stores a product id, price and gold count,
 * then posts message 1 to a handler that calls pay(), which starts the purchase flow through the
 * static IabHelper. The billing result comes back through onActivityResult into the helper, which
 * calls mPurchaseFinishedListener. On success the listener posts the login data, payment string
 * and purchase data to a confirmation endpoint, waits for the reply, shows a toast and consumes
 * the purchase. On failure it either consumes a leftover purchase or shows a dialog for the
 * response code. Errors and onDestroy dispose and null the helper, and pay() then builds it again.
 */
package com.id;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alterio.lovedance.WebActivity;
import com.alterio.lovedance.util.IabHelper;
import com.alterio.lovedance.util.IabResult;
import com.alterio.lovedance.util.Inventory;
import com.alterio.lovedance.util.PostAsync;
import com.alterio.lovedance.util.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import id.vtconline.audition.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class PayFace extends Activity implements View.OnClickListener{

	/**
	 * The selected pack. onClick sets these before pay() runs, and both pay() and the purchase
	 * listener read them later.
	 */
	private String productID = "";
	private Double productPrice = 0.00;
	private int productGold = 0;
	private static final String commodity_name = "Micon";
	
	private String TAG = "Unity";
	
	/**
	 * Read from the manifest meta-data entry GOOGLE_PAY_PUBLIC_KEY and handed to each new
	 * IabHelper.
	 */
	private String base64EncodedPublicKey;
	/**
	 * Set to the developer payload of the most recent purchase launch.
	 */
	private String pay_load;
	
	private static final String vtcIabConfirmUri = "https://api.payments.example/ConfirmIAP/";
	/**
	 * Static, so every instance of this activity shares one helper. Disposal sets it to null, and
	 * pay() checks for null to decide whether to build a new one.
	 */
	public static IabHelper mIabHelper;
	/**
	 * Passed to launchPurchaseFlow and matched again in onActivityResult, so only billing results
	 * reach the helper.
	 */
	public static final int RC_REQUEST = 10001;
	
	String  url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: analytics first, then metadata, which also creates the helper and starts
		// its setup, then the layout.
		super.onCreate(savedInstanceState);
		
		initGoogleAnalytics();
		
		getMetaData();
	    
		showView();
	}

	private void initGoogleAnalytics()
    {
        Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        // Sends one screen-view hit named OfficialPayment each time the activity is created.
        t.enableAdvertisingIdCollection(true);
        String screenName = "OfficialPayment";
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
	private void getMetaData()
	{
		try
		{
			// GET_META_DATA is needed, or the metaData bundle read on the next line is not filled
			// in.
			ApplicationInfo appInfo =getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);		
			base64EncodedPublicKey = appInfo.metaData.getString("GOOGLE_PAY_PUBLIC_KEY") ;
			
			Log.d(TAG,"=========base64EncodedPublicKey========:"+base64EncodedPublicKey);
			// The helper is created only after the key has been read. Its setup finishes later, in
			// the listener below.
			initIapHelper();
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			if (base64EncodedPublicKey.length() <= 0){
				throw new RuntimeException("Please put your app's public key in manifest.");
			}
		}
	}
	
	private void initIapHelper()
	{
		Log.d(TAG,"Creating IAB helper.");
		mIabHelper = new IabHelper(this, base64EncodedPublicKey);
	    mIabHelper.enableDebugLogging(true);
	    
	    Log.d(TAG,"Starting setup.");
	    // A failed setup is only logged. The helper stays non-null, so later purchases still go
	    // through it.
	    mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
	      public void onIabSetupFinished(IabResult result){
	        Log.d(TAG,"Setup finished.");
	        if(!result.isSuccess()){
	          Log.d(TAG,"Setup failed."+"Problem setting up in-app billing: " + result);
	        }
	        else if(mIabHelper == null){
	        }
	      }
	    });
	}
	
	public void showView(){
		// Every pack button and the return button send their clicks to onClick.
		setContentView(R.layout.ddl_pay);
		findViewById(R.id.mibi_returnbutton).setOnClickListener(this);
		findViewById(R.id.mibi_pay_18M).setOnClickListener(this);
		findViewById(R.id.mibi_pay_90M).setOnClickListener(this);
		findViewById(R.id.mibi_pay_180M).setOnClickListener(this);
		findViewById(R.id.mibi_pay_360M).setOnClickListener(this);
		findViewById(R.id.mibi_pay_540M).setOnClickListener(this);
		findViewById(R.id.mibi_pay_900M).setOnClickListener(this);
	}
	
	/**
	 * Message 1 is the single trigger for pay(). onClick and pay()'s own retry both post it, so
	 * each purchase starts from the message queue.
	 */
	private Handler m_Handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				pay();
				break;
			}
		}
	};
	
	public void pay(){
		try 
		{
		          
			// When the helper has been cleared and a key exists, a new helper is built and message
			// 1 is posted again. The next pass finds the helper present and takes the launch
			// branch.
			if (mIabHelper == null && this.base64EncodedPublicKey != "" &&  this.base64EncodedPublicKey.length() > 0 )  {
				// Helper was disposed: recreate it and retry the payment through the handler
				initIapHelper();	
				Message msg = new Message();
				msg.what = 1;
				m_Handler.sendMessage(msg);
			}
			else {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		    	Date curDate = new Date(System.currentTimeMillis());
		    	String time = formatter.format(curDate);
		    	// The payload is the shared payment string, an underscore, then the current time
		    	// in the pattern "yyyy:MM:dd HH:mm:ss".
		    	String extraData = InterfaceID.m_PaymentString + "_" + time;
		        Log.d(TAG,"===========extraDate:  ==========   " + extraData);
		        Log.d(TAG,"========google pay=========  productID: "+productID+"==productPrice:"+productPrice+"==productGold:"+productGold);
		        pay_load = extraData;
		        // The result arrives later through onActivityResult and mPurchaseFinishedListener,
		        // not as a return value.
		        mIabHelper.launchPurchaseFlow(this, productID, RC_REQUEST,mPurchaseFinishedListener, extraData);
			}
		}
		catch (IllegalStateException e)
        {
			 e.printStackTrace();
             // Any failure during launch disposes and clears the helper, so the next pay() call
             // builds a fresh one.
             if (mIabHelper != null)
             {
                 mIabHelper.dispose();
                 mIabHelper = null;
             }
        }
        catch (Exception e)
        {
        	 e.printStackTrace();
             if (mIabHelper != null)
             {
                 mIabHelper.dispose();
                 mIabHelper = null;
             }
        }   
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Other request codes, and results that arrive after the helper is cleared, are ignored.
		if((requestCode == RC_REQUEST) && mIabHelper != null){
			Log.d(TAG,"===============get the google play pay requestCode,handle the call back================");
			mIabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.d(TAG,"Destroying helper.");
		if(mIabHelper != null){
			// Releases the helper. Since it is static, clearing it also makes any later pay()
			// rebuild it.
			mIabHelper.dispose();
			mIabHelper = null;
			}
		}
	
	@SuppressLint("NewApi")
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// Dialogs, toasts and preferences use Unity's current activity as the context, not
			// this activity.
			Context m_Context = UnityPlayer.currentActivity;
			if(result.isFailure())
			{	
				if(purchase != null){
					// A failed result that still carries a purchase is consumed straight away.
					mIabHelper.consumeSynchronize(purchase);
				}else{
					// Google Play billing response codes: 7 item already owned, 3 billing unavailable,
					// 5 developer error, 6 error, 4 item unavailable
					if(result.getResponse()== 7){
						// The item is already owned: the inventory for the current product is
						// queried, and its purchase is consumed so it can be bought again.
						mIabHelper.queryInventoryAsync(true,Arrays.asList(
								productID)
								,new IabHelper.QueryInventoryFinishedListener()
								{
									@Override
									public void onQueryInventoryFinished(IabResult queryResult,
											Inventory inventory) {
										Purchase purchase = inventory.getPurchase(productID);
										if (purchase != null) {
											mIabHelper.consumeSynchronize(purchase);
										}
									}
								});
					}else if (result.getResponse()== 3) {
						
						// Codes 3, 5, 6 and 4 each show a dialog with the same title and a
						// code-specific message. Any other failure code shows nothing.
						String title = getResources().getString(R.string.payface_google_response_title);
						String content = getResources().getString(R.string.payface_google_response_result_billing_unavailable);
						new AlertDialog.Builder(m_Context).setTitle(title).setMessage(content).create().show();
						
					}else if (result.getResponse()== 5){
						
						String title = getResources().getString(R.string.payface_google_response_title);
						String content = getResources().getString(R.string.payface_google_response_result_developer_error);
						new AlertDialog.Builder(m_Context).setTitle(title).setMessage(content).create().show();
					}else if (result.getResponse()== 6){
						String title = getResources().getString(R.string.payface_google_response_title);
						String content = getResources().getString(R.string.payface_google_response_result_error);
						new AlertDialog.Builder(m_Context).setTitle(title).setMessage(content).create().show();
					}else if (result.getResponse()== 4){
						String title = getResources().getString(R.string.payface_google_response_title);
						String content = getResources().getString(R.string.payface_google_response_result_item_unavailable);
						new AlertDialog.Builder(m_Context).setTitle(title).setMessage(content).create().show();
					}
					
					
				}
			}
			else
			{ 
				SharedPreferences preferences = m_Context.getSharedPreferences("login", Context.MODE_PRIVATE);	
				// Both values are null when the "login" preferences lack them.
				String userId = preferences.getString("UserID", null);
				String userName = preferences.getString("UserName", null);
				// The second underscore-separated token of the payment string, so "a_b_c" gives
				// "b". A string with no underscore splits into one element, and index 1 then
				// throws.
				String serverId = InterfaceID.m_PaymentString.split("_")[1];
				String cpId =  WebActivity.agencyId;
				double money = productPrice; 
				String productId = productID; 
				String orderId = purchase.getOrderId();
				String purchaseTime =   String.valueOf( purchase.getPurchaseTime()) ; 
				// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so this value
				// is Uri-encoded when placed in the body.
				String storeTransaction =  Base64.encodeToString( purchase.getOriginalJson().getBytes(),Base64.DEFAULT); //Base64编码
				
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		    	Date curDate = new Date(System.currentTimeMillis());
		    	String time = formatter.format(curDate);
		    	String extraData = InterfaceID.m_PaymentString + "_" + time;
		    	// The device, OS version and screen, joined as "device|os|screen" and then
		    	// Base64-encoded.
		    	String clientInfor =Base64.encodeToString(String.format("%s|%s|%s",WebActivity.getClientDevice(),WebActivity.getClientOsVersion(), WebActivity.getClientScreen(m_Context)).getBytes(),Base64.DEFAULT); // Base64 
		    	
		    	Log.d(TAG,"=======userID："+userId+"\nuserName："+userName+"\ncpId："+cpId+"\nserverId："+serverId+"\nstoreType："+"1"+"\nproductID："+productId+"\nmoney："+money+"\norderId："+orderId+"\npurchaseTime："+purchaseTime
		    			                +"\nstoreTransaction："+storeTransaction+"\nclientInfor："+clientInfor+"\nextraData："+extraData);
				
		    	// storeType is always "1". money is written with Double's toString, so 0.99
		    	// becomes "0.99". Only the two Base64 fields are Uri-encoded.
		    	String body = String.format("userId=%s&userName=%s&cpId=%s&serverId=%s&storeType=%s&productId=%s&money=%s&orderId=%s&purchaseTime=%s&storeTransaction=%s&clientInfor=%s&extraData=%s", 
		    			userId,userName,cpId,serverId,"1",productID,productPrice,orderId,purchaseTime,Uri.encode(storeTransaction),Uri.encode(clientInfor),extraData);        
		    	String resultApi = "";
		    	PostAsync task = new PostAsync(); 
				task.setUri(vtcIabConfirmUri);
				task.setPostData(body);
				try { 
					
					// get() blocks until the task returns the server reply, and the code below
					// uses that reply.
					resultApi = task.execute().get();
					// A positive code shows success and a negative code shows failure. Code 0 or
					// an empty reply shows no toast.
					if(resultApi != "" && resultApi.length()> 0 ){
						JSONObject json_ResultApi = new JSONObject(resultApi);
						int code = json_ResultApi.getInt("code");
						if(code > 0){
							Toast.makeText(m_Context, "Google recharge success", Toast.LENGTH_LONG).show();
						}else if(code < 0){
							Toast.makeText(m_Context, "Google recharge failed", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e ){
					// A failed request or JSON parse shows the failure toast, and the exception
					// message is logged in place of the reply.
					resultApi = e.getMessage();
					Toast.makeText(m_Context, "Google recharge failed", Toast.LENGTH_LONG).show();
				} 
			    
				Log.d(TAG,"=============resultApi:============="+resultApi);
				
				// The purchase is consumed whatever the server answered, so it can be bought
				// again.
				mIabHelper.consumeSynchronize(purchase);
			}
		}
	};
 
	

	@Override
	public void onClick(View v) {
		// Return clears the selection and closes the screen. Each pack button sets its id, price
		// and gold, then posts message 1. For example, the 90M button sets
		// "id.vtconline.audition.71", 4.99 and 90.
		switch(v.getId()){
			case R.id.mibi_returnbutton:{
				productID = "";
				productPrice = 0.00;
				productGold = 0;
				finish();
				break;
			}
			case R.id.mibi_pay_18M:{
				productID = "id.vtconline.audition.14";
				productPrice = 0.99;
				productGold = 18;
				m_Handler.sendEmptyMessage(1);
				
				break;
			}
			case R.id.mibi_pay_90M:{
				productID = "id.vtconline.audition.71";
				productPrice = 4.99;
				productGold = 90;
				m_Handler.sendEmptyMessage(1);
				
				break;
			}
			case R.id.mibi_pay_180M:{
				productID = "id.vtconline.audition.144";
				productPrice = 9.99;
				productGold = 180;
				m_Handler.sendEmptyMessage(1);
				
				break;
			}
			case R.id.mibi_pay_360M:{
				productID = "id.vtconline.audition.292";
				productPrice = 19.99;
				productGold = 360;
				m_Handler.sendEmptyMessage(1);
				
				break;
			}
			case R.id.mibi_pay_540M:{
				productID = "id.vtconline.audition.444";
				productPrice = 29.99;
				productGold = 540;
				m_Handler.sendEmptyMessage(1);
				
				break;
			}
			case R.id.mibi_pay_900M:{
				productID = "id.vtconline.audition.750";
				productPrice = 49.99;
				productGold = 900;
				m_Handler.sendEmptyMessage(1);
				
				break;
			}
		 
		}
	} 
}
