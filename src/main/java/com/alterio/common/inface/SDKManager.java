/*
 * Bridges Unity script calls to one pluggable SDKInterface implementation held in a static
 * singleton. init must run first: it checks the implementation's pay method for HasNoPayFaceUI,
 * builds the manager with a Handler on the calling thread's looper, creates the implementation by
 * reflection and calls its init. Integer codes from sendMessage or SendUnityMessage are posted to
 * that Handler, and handleMessage routes them to login, pay, logout, changeAccount or
 * expandMessage. invoke lets Unity call a method by name with arguments, trying the implementation
 * class and then SDKManager itself. setUserInfo fills the public static account and role fields
 * and saves the account id.
 */
package com.alterio.common.inface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.util.CommonUtils;
import com.id.PayFace;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager implements android.os.Handler.Callback {
    
    public static int accountID;

    public static Activity currentActivity;

    public static int pid;

    public static String puid;

    public static String roleName;

    public static String roleid;

    public static String rolelevel;

    public static int serverid;

    public static String servername;

    public static String username;

    public static boolean isUI_World = false;

    private static SDKManager sdkManager;

    /**
     * Null if reflective creation failed; then handleMessage does nothing and the static invoke
     * returns early.
     */
    private SDKInterface sdk;
    
    /**
     * Messages posted here run handleMessage on the looper of the thread that called init.
     */
    private Handler m_Handler = null;

    /**
     * Stays true when pay lacks HasNoPayFaceUI or cannot be found; decides whether code 2 opens
     * PayFace or calls sdk.pay directly.
     */
    private static boolean hasPayFace = true; //是否采用面板支付

    private SDKManager() {
        m_Handler = new Handler(this);
    }

    /**
     * A null class leaves any earlier manager untouched; a second call replaces the manager, its
     * Handler and its sdk.
     */
    public static void init(Class<? extends SDKInterface> cls) {
        if (null != cls) {
            setHasPayFace(cls);
            sdkManager = new SDKManager();
            sdkManager.sdk = getSDKInstance(cls);
            if (null != sdkManager.sdk) {
                sdkManager.sdk.init();
            }
        }
    }
    
    private static SDKInterface getSDKInstance(
            Class<? extends SDKInterface> cls) {
        SDKInterface s = null;
        try {
            // Needs an accessible no-argument constructor; on failure s stays null and the manager
            // is kept with no sdk.
            s = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static SDKInterface getSDKInterface() {
        return null == sdkManager ? null : sdkManager.sdk;
    }
    
    public static void setHasPayFace(Class<? extends SDKInterface> cls) {
        //判断 是否有 HasNoPayFaceUI注解，如果有，说明不采用默认面板支付。否则，采用
        Method mthd;
        try {
            // getMethod finds only a public pay(int, Context), inherited ones included; if none
            // exists hasPayFace keeps its previous value.
            mthd = cls.getMethod("pay", new Class[]{int.class, Context.class});
            HasNoPayFaceUI noPayFaceUI = 
                    mthd.getAnnotation(HasNoPayFaceUI.class);
            hasPayFace = (noPayFaceUI == null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires init to have run, since sdkManager is dereferenced directly.
     */
    public static void sendMessage(int kind) {
        sdkManager.m_Handler.sendEmptyMessage(kind);
    }
    
    @CalledByU3D
    void SendUnityMessage(String nWhat)
    {
         // Unity passes the code as text, so "1" posts a login; non-numeric text throws
         // NumberFormatException.
         int nkind = Integer.parseInt(nWhat);         
         SendUnityMessage(nkind);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        int kind = msg.what;

        // With no sdk the message is still consumed, as true is returned in every case.
        if( null != sdk ) {
            switch ( kind ) {
            case 1: // 登陆
                sdk.login();
                // Set once login() returns, whether or not the SDK's login later succeeds.
                isUI_World = true;
                break;
            case 2: // 支付
                Activity m_Context = UnityPlayer.currentActivity;
                if(hasPayFace){
                    Intent mIntent = new Intent(m_Context,PayFace.class);
                    m_Context.startActivity(mIntent);
                }else{
                    // Without the PayFace screen the SDK is asked to pay with id 0.
                    sdk.pay(0, m_Context);
                }
                break;
            case 4: // 注销
                sdk.logout();
                break;
            case 6: // 切换账号
                sdk.changeAccount(); 
                break;
            // Every other code, for example 3 (USERCENTER), reaches the SDK through expandMessage.
            default:sdk.expandMessage(kind);
                break;
            }
        }

        return true;
    }
    
    /**
     * Requires init to have run; only the Handler is null-checked.
     */
    public static void SendUnityMessage(int nWhat){
        if(null != sdkManager.m_Handler){
            sdkManager.m_Handler.sendEmptyMessage(nWhat);
        }
    }
    
    @CalledByU3D
    public static void invoke(Object... objects) {
        if (null == sdkManager) {
            Log.e("Unity", "! -->>SDKManager invoke error! sdkManager is null");
            return;
        }
        if(null == sdkManager.sdk) {
            Log.e("Unity", "! -->>SDKManager invoke error! sdk is null");
            return;
        }
        if (null == objects || objects.length == 0) {
            Log.e("Unity", "! -->>SDKManager invoke error! args is null");
            return;
        }
        // The first element must be a String naming the method; the rest become its arguments.
        final String methodName = (String) objects[0];
        if (CommonUtils.isEmpty(methodName)) {
            Log.e("Unity", "! -->>SDKManager invoke error! methodName is null");
            return;
        }
        
        Object[] params = null;
        // For invoke("setUserInfo", json), len is 1 and params is [json]; for
        // invoke("GetFeedBackInfo"), len is 0 and params stays null.
        int len = objects.length - 1;
        if (len > 0) {
            params = new Object[len];
            for (int i = 0; i < len; i++) {
                params[i] = objects[i + 1];
            }
        }
        Class<? extends SDKInterface> cls = sdkManager.sdk.getClass();
        // The implementation class is searched first, so its methods shadow same-named SDKManager
        // methods.
        boolean invoked = sdkManager.invoke(cls, methodName, params);
        if (!invoked) {
            invoked = sdkManager.invoke(SDKManager.class, methodName, params);
        }
        if (!invoked) {
            Log.w("Unity", "! -->>SDKManager invoke error! method \""
                    + methodName + "\" not found");
        }
    }

    private boolean invoke(Class<?> cls, String methodName, Object[] params) {
        //反射
        boolean invoked = false;
        
        // getDeclaredMethods returns only methods declared on cls itself, not inherited ones.
        Method[] mthds = cls.getDeclaredMethods();
        for (Method mthd : mthds) {
            if (!mthd.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = mthd.getParameterTypes();
            // The annotation only affects logging; methods without it are still called.
            CalledByU3D calledByU3D = mthd.getAnnotation(CalledByU3D.class);
            if (null == calledByU3D) {
                Log.w("Unity", "! -->>SDKManager invoke warning! method not add @CalledByU3D annotation");
            }
            try {
                // Methods found on SDKManager run on the singleton, all others on the sdk
                // instance.
                Object obj = (cls == SDKManager.class ? sdkManager : sdkManager.sdk);
                // Overloads are matched by argument count only. With null params the method is
                // called with no arguments, and a mismatch throws, is caught below and the next
                // same-named method is tried.
                if (null != params && null != types) {
                    if (types.length == params.length) {
                        mthd.invoke(obj, params);
                    } else {
                        continue;
                    }
                } else {
                    mthd.invoke(obj);
                }
                invoked = true;
                Log.i("Unity", "-->>SDKManager invoke: " + methodName + " ok");
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return invoked;
    }
    @CalledByU3D
    public void setUserInfo(String tempInfo){
        try {
            // Expects {"user": {...}} with account and serverid as digit strings and pid as a
            // number; fields set before a failing key keep their new values.
            JSONObject temp = new JSONObject(tempInfo).getJSONObject("user");
            accountID = Integer.valueOf(temp.getString("account"));
            username = temp.getString("username");
            puid = temp.getString("puid");
            serverid = Integer.valueOf(temp.getString("serverid"));
            servername = temp.getString("servername");
            roleid = temp.getString("roleid");
            roleName = temp.getString("rolename");
            rolelevel = temp.getString("rolelevel");
            pid = temp.getInt("pid");
            
            // Only the account id is persisted, under "account" in the "accountid" preferences,
            // and commit writes it synchronously.
            SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("accountid", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putInt("account", accountID);
            editor.commit();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    @CalledByU3D
    public void GetFeedBackInfo(){
        feedbackSendMessageToUnity();  
    }
    
    private void feedbackSendMessageToUnity(){
        SharedPreferences sf = UnityPlayer.currentActivity.getSharedPreferences("isFeedbackMessage",Context.MODE_PRIVATE);
        // The feedback flag is stored per account, keyed by accountID as a decimal string, so
        // setUserInfo must have set accountID first.
        String tempValue = sf.getString(Integer.toString(accountID), null);
        if ((tempValue != null) && (!"".equals(tempValue))) {
            // Only the exact string "true" triggers the callback.
            if ("true".equals(tempValue)) {
                // Calls GetFeedbackData on the Unity object MainLogic with an empty argument.
                UnityPlayer.UnitySendMessage("MainLogic", "GetFeedbackData", "");
            }
        }
    }
}
