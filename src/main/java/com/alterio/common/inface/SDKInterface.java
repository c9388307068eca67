/*
 * Declares the contract a platform SDK adapter implements so SDKManager can drive it: setup,
 * login, payment, logout, account switching, and a generic expandMessage for every other numbered
 * action.
 */
package com.alterio.common.inface;

import android.content.Context;

/**
 * 功能：所有SDK都需要实现的接口
 *
 */
public interface SDKInterface
{
    /**
     * Message ids that SDKManager's handler passes to expandMessage; 1, 2, 4 and 6 are not
     * declared here because the handler sends those to login, pay, logout and changeAccount
     * instead.
     */
    public static final int USERCENTER = 3;
    public static final int BINDACCOUNT = 5;
    public static final int INVITEFRIENDS = 7;
    public static final int GOSUSWINDOW = 8;
    public static final int EXITSUSWINDOW = 9;
    public static final int SEEKSERVICE = 10;
    public static final int MATCH = 11;
    public static final int ANNOUNCEMENT = 12;
    public static final int INTEGRALWALL = 13;
   
    public static final int ANTIADDICTION = 14;
    public static final int VIP = 15;
    
    /**
     * 登陆动作
     */
    public void login();
    
    /**
     * 支付
     * @param id
     */
    public void pay(int id, Context context);
    
    /**
     * 注销
     */
    public void logout();
    
    /**
     * SDK初始化
     */
    public void init();
    
    /**
     * 切换账号
     */
    public void changeAccount();
    
    /**
     * 扩展消息,除了Manager类定义的消息外，其他消息走此接口
     * @param id 消息Id
     */
    public void expandMessage(int id);
}
