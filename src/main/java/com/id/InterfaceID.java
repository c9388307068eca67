/*
 * The SDKInterface that SDKManager drives for this channel. Each call opens a screen from the
 * activity Unity made current. Login and account change open WebActivity with "from" set to
 * "login", and logout opens WebLogoutActivity. Pay opens ChoiceActivity, and its @HasNoPayFaceUI
 * keeps SDKManager from also showing the default pay panel.
 */
package com.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.inface.SDKInterface;
import com.alterio.lovedance.ChoiceActivity;
import com.alterio.lovedance.WebActivity;
import com.alterio.lovedance.WebLogoutActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The channel's SDK: portal web login and logout, and a payment choice of its own.
 */
public class InterfaceID implements SDKInterface {

    /** Set by Unity; its second "_" field is the server id. */
    public static String m_PaymentString;

    @Override
    public void login() {
        Activity m_Context = UnityPlayer.currentActivity;
        Intent mIntent = new Intent(m_Context, WebActivity.class);
        mIntent.putExtra("from", "login");
        m_Context.startActivity(mIntent);
    }

    @Override
    @HasNoPayFaceUI
    public void pay(int id, Context context) {
        // Ignores id, and starts from the given context rather than from Unity's current activity.
        Intent mIntent = new Intent(context, ChoiceActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    public void logout() {
        Activity m_Context = UnityPlayer.currentActivity;
        Intent mIntent = new Intent(m_Context, WebLogoutActivity.class);
        m_Context.startActivity(mIntent);
    }

    @Override
    public void init() {
    }

    @Override
    public void changeAccount() {
        // Reuses login, so the screen it opens carries the same "from" extra.
        login();
    }

    @Override
    public void expandMessage(int id) {
        // Logged under the tag "Unity", where LoveDanceTest looks for it.
        Log.w("Unity", "! -->>InterfaceID: this channel offers no message " + id);
    }
}
