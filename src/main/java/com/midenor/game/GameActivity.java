/*
 * Bridges the game client, reached through the base class's sendMsgToUnity, and a third-party SDK
 * singleton. onCreate forwards to the SDK, registers one callback listener and then initializes
 * it, and each later activity lifecycle event is passed on the same way. The public sdk* methods
 * read string values with defaults from a MsgDataStruct and call the matching SDK operation.
 * Results come back through the listener, which answers with the resp* messages: retcode 0 for
 * success and 100 for failure. A successful login stores Token and UserId, which the login and
 * switch-account replies then carry.
 */
package com.midenor.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.midenor.core.CActivity;
import com.midenor.core.Logger;
import com.midenor.core.MsgDataStruct;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.bean.MJLoginResult;
import com.mj.sdk.bean.MJPayParam;
import com.mj.sdk.bean.MJRoleParam;

public class GameActivity extends CActivity  {
    /**
     * Sent in the SDK_INFO message and in each login reply.
     */
    protected final static String AppID = "YOUR_APP_ID"; // app唯一id

    /**
     * Empty until a successful login fills them from the login result's code and uid.
     */
    protected String Token = "";
    /**
     * Fixed values sent as strings in login replies.
     */
    private String AreaId = "9";
    protected String UserId = "";
    private int ChannelId = 0;

    /**
     * SDK生命周期 在onCreate时初始化SDK
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MJSdkImpl.getInstance().onCreate(savedInstanceState, this);
        // 设置回调监听
        MJSdkImpl.getInstance().registerResultCallback(new MJSdkImpl.MJResultCallback() {

            // 初始化回调
            @Override
            public void onInitResult(boolean success, String message) {
                if (success) {
                    Logger.Log("初始化成功");
                } else {
                    Logger.Log("初始化失败：" + message);
                }
            }

            // 登录回调
            @Override
            public void onLoginResult(boolean success, String message, MJLoginResult loginResult) {
                if (success) {
                    // Stored before respSdkLogin runs, since that reply reads these fields.
                    Token = loginResult.getCode();
                    UserId = loginResult.getUid();

                    Logger.Log("登录成功");
                    respSdkLogin(0, AppID, "登录 成功");
                } else {
                    Logger.Log("登录失败：" + message);
                    // A failed login still sends Token and UserId, so they are empty or whatever
                    // the last successful login left.
                    respSdkLogin(100, AppID, "登录 失败");
                }
            }

            // 登出回调
            @Override
            public void onLogoutResult(boolean success, String message) {
                if (success) {
                    Logger.Log("退出成功");
                    // A logout is reported to the game as a type 1 switch-account reply.
                    respGameSwitchAccount(0); // 切换账号
                } else {
                    Logger.Log("退出失败：" + message);
                    respGameSwitchAccount(100); // 切换账号失败
                }
            }

            // 支付回调
            @Override
            public void onPayResult(boolean success, String message, String orderId) {
                if (success) {
                    Logger.Log("支付成功：" + message + " 订单ID=" + orderId);
                    // Only the retcode and a fixed message reach the game; orderId is logged but
                    // not sent.
                    respSdkPay(0, "支付成功");
                } else {
                    Logger.Log("支付失败：" + message + " 订单ID=" + orderId);
                    respSdkPay(100, "支付失败");
                }
            }
        });

        // Runs after the listener is registered, so the listener is in place before any init
        // result is reported.
        MJSdkImpl.getInstance().init();
    }

    @Override
    protected void onAppStart() {
        // Registers this instance with the base class before the SDK_INFO message is sent.
        this.setObjectInstance(this);

        sdkInit();

    }

    /**
     * SDK的生命周期
     */
    @Override
    protected void onStart() {
        super.onStart();
        MJSdkImpl.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MJSdkImpl.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MJSdkImpl.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MJSdkImpl.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MJSdkImpl.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MJSdkImpl.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MJSdkImpl.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MJSdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK gets the back press first; default handling runs only when it returns false.
        if (!MJSdkImpl.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MJSdkImpl.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MJSdkImpl.getInstance().onConfigurationChanged(newConfig);
    }

    // 权限相关
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MJSdkImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 退出游戏
    public void exitGame() {
        Logger.Log("exitGame");

        finish();
        // Ends the process at once after finish, so later lifecycle callbacks such as onDestroy
        // may not run.
        System.exit(0);
    }

    /**
     * Tells the game the SDK is on, gives the app id, and sets APP_CHECK to "0".
     */
    protected void sdkInit() {

        // ////以下是sdk参数

        MsgDataStruct data = new MsgDataStruct();
        data.setValue("SDK_ON", "1");
        data.setValue("APP_ID", AppID);
        data.setValue("APP_CHECK", "0");

        sendMsgToUnity("SDK_INFO", data);
    }

    /**
     * Returns -1 on any parse failure after logging the value: "12" gives 12, while "" or "abc"
     * gives -1.
     */
    private int StringToInt(String str, String msg) {
        int rValue = -1;
        try {
            rValue = Integer.parseInt(str);
        } catch (Exception e) {
            Logger.Log(msg + " use StringToInt--->>" + "value : " + str + "--Exception.msg :" + e.getMessage());
        }
        return rValue;
    }

    // 数据采集(角色创建，登入游戏，角色升级)
    public void sdkCollectData(MsgDataStruct data) {
        Logger.Log("----------------------------sdkCollectData-----------------\n");
        Logger.Log(data.serialize());

        /**
         * 
         * dataType 1 = 登入游戏
         * 
         * 2 = 创建角色
         * 
         * 3 = 升级
         * 
         * 4 = 不处理
         */
        int dataType = StringToInt(data.getValue("dataType", ""), "sdkCollectData dataType");
        
        if(dataType == 4){
            return;
        }
        
        MJRoleParam roleParam = new MJRoleParam();

        roleParam.setRoleId(data.getValue("roleid", ""));
        roleParam.setRoleName(data.getValue("rolename", ""));
        // An empty level parses to -1.
        roleParam.setRoleLevel(StringToInt(data.getValue("rolelevel", ""), "rolelevel"));
        roleParam.setServerId(data.getValue("serverid", ""));
        roleParam.setServerName(data.getValue("serverName", ""));

        roleParam.setRoleCreateTime(data.getValue("createroletime", "0")); // 角色创建时间
        // The level time is always the current time in milliseconds, whatever the data type.
        roleParam.setRoleLevelTime(String.valueOf(System.currentTimeMillis())); // 等级提升时间

        if (dataType == 1) {
            // 角色登录
            MJSdkImpl.getInstance().enterGame(roleParam);
        } else if (dataType == 2) {
            // 角色创建
            MJSdkImpl.getInstance().createRole(roleParam);
        } else if (dataType == 3) {
            // 角色升级
            MJSdkImpl.getInstance().roleUpLevel(roleParam);
        }

    }

    // 登录
    public void sdkLogin(MsgDataStruct data) {

        Logger.Log("Unity Call: " + data.serialize());

        Logger.Log("sdkLogin");

        // 登录
        MJSdkImpl.getInstance().login();
    }

    // 充值
    public void sdkGain(MsgDataStruct data) {
        Logger.Log("----------------------------sdkPay-----------------\n");
        Logger.Log(data.serialize());

        Logger.Log("sdkPay");
        
        //serverid--->>serverId
        String serverId = data.getValue("serverId", "");
        String serverName = data.getValue("serverName", "");
        String roleName = data.getValue("rolename", "");
        String roleId = data.getValue("roleid", "");

        String orderId = data.getValue("order", "");
        String productName = data.getValue("productName", "");
        data.getValue("totalCount", "0");
        String realPrice = data.getValue("price", "0");
        // The product id comes from the "client" key; price is passed on as the string received.
        String productId = data.getValue("client", "0");
        // 角色创建时间
        data.getValue("createroletime", "0");

        String extras = data.getValue("extras", "");

        MJPayParam payParam = new MJPayParam();
        payParam.setOrderID(orderId);
        payParam.setProductId(productId);
        payParam.setProductName(productName);
        // The product name is also used as the description.
        payParam.setProductDesc(productName);
        payParam.setServerId(serverId);
        payParam.setServerName(serverName);
        payParam.setRoleId(roleId);
        payParam.setRoleName(roleName);
        payParam.setPrice(realPrice);
        payParam.setExtension(extras);

        // The outcome arrives through onPayResult, which replies with E_SDK_PAY_RESPONSE.
        MJSdkImpl.getInstance().pay(payParam);

    }

    public void sdkAppCheck(MsgDataStruct data) {
        // 不再检测游戏资源
        sendMsgToUnity("APP_CHECK", "0");
    }

    // 退出帐号
    public void sdkLogout(MsgDataStruct data) {
        Logger.Log("sdkLogout ");
        MJSdkImpl.getInstance().logout();
    }

    // 同退出帐号
    public void sdkSwitch(MsgDataStruct data) {
        // The reply comes through onLogoutResult as a switch-account response.
        MJSdkImpl.getInstance().logout();
    }

    public void sdkCenter(MsgDataStruct data) {
    }

    public void sdkQuit(MsgDataStruct data) {
    }

    public void sdkUpload(MsgDataStruct data) {
    }

    // ////////////////////////////////////////////////////////////////////////////以下是接受回调的方法

    // 回调通知Unity客户端切换帐号
    protected void respGameSwitchAccount(int retcode) {
        MsgDataStruct data = new MsgDataStruct();
        data.setValue("retcode", "" + retcode);
        // The retcode goes out as text, e.g. 100 becomes "100".
        data.setValue("type", "1"); // 1表示切换，2表示切换至sdk其他界面
        sendMsgToUnity("E_SDK_SWITCH_ACCOUNT_RESPONSE", data);
    }

    // 回调通知Unity客户端切换帐号，切换到SDK其他界面
    protected void respSDKSwitchAccount(int retcode) {

        MsgDataStruct data = new MsgDataStruct();
        data.setValue("retcode", "" + retcode);
        data.setValue("type", "2"); // 1表示切换，2表示切换至sdk其他界面

        // Unlike type 1, this reply also carries the stored login identity and area.
        data.setValue("openid", UserId);
        data.setValue("token", Token);
        data.setValue("areaId", AreaId);
        sendMsgToUnity("E_SDK_SWITCH_ACCOUNT_RESPONSE", data);
    }

    protected void respSdkLogin(int retcode, String appID, String msg) {
        MsgDataStruct data = new MsgDataStruct();
        data.setValue("retcode", "" + retcode);
        data.setValue("token", Token);
        data.setValue("openid", UserId);
        data.setValue("areaId", AreaId);
        data.setValue("channelId", "" + ChannelId);
        data.setValue("appId", appID);
        data.setValue("msg", msg);
        // Sent for both outcomes; on failure retcode is 100 and msg holds the failure text.
        sendMsgToUnity("E_SDK_LOGIN_RESPONSE", data);
    }

    protected void respSdkLogout(int retcode, String msg)
    {
        MsgDataStruct data = new MsgDataStruct();
        data.setValue("retcode", "" + retcode);
        data.setValue("msg", msg);
        sendMsgToUnity("E_SDK_LOGOUT_RESPONSE", data);
    }

    protected void respSdkPay(int retcode, String msg) {
        MsgDataStruct data = new MsgDataStruct();
        data.setValue("retcode", "" + retcode);
        data.setValue("msg", msg);
        sendMsgToUnity("E_SDK_PAY_RESPONSE", data);
    }

}
