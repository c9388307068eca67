/*
 * Unity's launch activity. After the player's own onCreate, it points SDKManager at InterfaceID
 * and stores clientInfo: device, OS version and screen joined by "|", then Base64-encoded on one
 * line.
 */
package com.alterio.lovedance;

import android.os.Bundle;

import com.alterio.common.inface.SDKManager;
import com.id.InterfaceID;
import com.id.util.Base64;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: Unity's player, with SDKManager routing to the channel's SDK.
 */
public class LoveDanceActivity extends UnityPlayerActivity {

	public static String loginUrl = "https://api.portal.example/ClientLogin/";

	public static String clientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SDKManager.init(InterfaceID.class);
		// getBytes uses the platform charset, which is UTF-8 on Android.
		String clientinfo = WebActivity.getClientDevice() + "|" + WebActivity.getClientOsVersion() + "|"
				+ WebActivity.getClientScreen(this);
		clientInfo = new String(Base64.encode(clientinfo.getBytes()));
	}
}
