/*
 * A single process-wide entry point that the host game drives through Application and Activity
 * lifecycle calls, and that fans each init, login, logout and pay outcome out to the registered
 * MJResultCallback listeners. The expected order is attachBaseContext and applicationOnCreate from
 * the Application, then onCreate with the game Activity, then init. Login, logout and pay each
 * check that init succeeded before checking the login state held in mUserInfo. Payment runs in two
 * stages: PayController creates a server order, then GooglePayManager makes the purchase, and the
 * listeners set in applicationOnCreate report its final result. mGameActivity backs the dialogs,
 * toasts and ParamsUtil lookups, so onCreate must run before them.
 */
package com.mj.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.mj.sdk.bean.MJLoginResult;
import com.mj.sdk.bean.MJPayParam;
import com.mj.sdk.bean.MJRoleParam;
import com.mj.sdk.bean.MJUserInfo;
import com.mj.sdk.controller.CommonController;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.InitController;
import com.mj.sdk.controller.LoginController;
import com.mj.sdk.controller.PayController;
import com.mj.sdk.floatwindow.FloatWindowManager;
import com.mj.sdk.pay.GoogleOrderManager;
import com.mj.sdk.pay.GooglePayManager;
import com.mj.sdk.thirdLogin.FbLogin;
import com.mj.sdk.thirdLogin.GoogleLogin;
import com.mj.sdk.ui.LoginDialog;
import com.mj.sdk.ui.ProgressDialog;
import com.mj.sdk.util.AFUtil;
import com.mj.sdk.util.LogUtil;
import com.mj.sdk.util.ParamsUtil;
import com.mj.sdk.util.PreferenceUtil;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sdk的实现类
 */
public class MJSdkImpl {
    /**
     * Preference key for the first launch. It is read with a default of true, so a missing key
     * counts as the first open.
     */
    private static final String IS_FIRST_OPEN   = "is_first_open";

    /**
     * Created eagerly at class load. The constructor puts the internal listener at the head of
     * callbackList, so it runs before any game listener.
     */
    private static final MJSdkImpl INSTANCE = new MJSdkImpl();
    //初始化状态 -1 初始化失败 1 初始化成功
    private int mInitState = -1;
    /**
     * Set to true by init when the server's login_type array contains "google". Nothing resets it
     * to false. LoginDialog receives it.
     */
    private boolean               isGoogle;
    /**
     * Set to true by init when login_type contains "facebook". It is never reset, and it is passed
     * to LoginDialog.
     */
    private boolean               isFb;
    /**
     * Holds the last role given to createRole, enterGame or roleUpLevel. pay refuses to start
     * while it is null.
     */
    private MJRoleParam           mRoleParam;
    /**
     * A non-null value is the logged-in state. onLoginResult sets it, and the internal listener
     * clears it on a successful logout.
     */
    private MJUserInfo            mUserInfo;
    //谷歌支付进度对话框
    private ProgressDialog        mPayProgressDialog;
    /**
     * Assigned in attachBaseContext and handed back by getApplication.
     */
    private Application           mApp;
    //游戏主Activity，在onCreate里面赋值
    private Activity              mGameActivity;
    /**
     * Filled from "kf_qq" in the init response. optString yields an empty string when that key is
     * absent, and the field stays null until init succeeds.
     */
    private String                mService; //客服

    /**
     * Listeners are notified in insertion order. Index 0 is the internal listener added by the
     * constructor.
     */
    private final List<MJResultCallback> callbackList = new ArrayList<>();

    public static MJSdkImpl getInstance() {
        return INSTANCE;
    }

    private MJSdkImpl() {
        // Keeps the float window and pay dialog in step with results. Because it runs first,
        // mUserInfo is already null by the time a game listener receives a successful
        // onLogoutResult.
        callbackList.add(new MJResultCallback() {
            @Override
            public void onInitResult(boolean success, String msg) {
                if (success) {
                    // FloatWindowManager is initialised with mGameActivity, so onCreate has to run
                    // before init succeeds.
                    FloatWindowManager.getInstance().init(mGameActivity);
                }
            }

            @Override
            public void onLoginResult(boolean success, String msg, MJLoginResult loginResult) {
                if (success) {
                    FloatWindowManager.getInstance().show();
                }
            }

            @Override
            public void onLogoutResult(boolean success, String msg) {
                if (success) {
                    // Clearing here is what makes isLogin false after logout. The logout request's
                    // success handler only reports the result.
                    mUserInfo = null;
                    FloatWindowManager.getInstance().hide();
                }
            }

            @Override
            public void onPayResult(boolean success, String msg, String orderId) {
                // Dismisses the pay dialog for every pay result, success or failure. This includes
                // early rejections where no dialog was shown, because hidePayProgress null-checks
                // it.
                hidePayProgress();
            }
        });
    }

    public void attachBaseContext(Application application) {
        this.mApp = application;

    }

    /**
     * Registers the billing error listener and the consume listener, then sends the first-open and
     * loading events. Call it once per process.
     */
    public void applicationOnCreate(final Application application) {
        // 初始化谷歌支付
        GooglePayManager.getInstance().init(application);
        //谷歌支付的回调接口
        GooglePayManager.getInstance().setPayListener(new GooglePayManager.OnGooglePayListener() {
            @Override
            public void onPayError(int errorCode,
                                   String platformOrder,
                                   String chargeOrderID,
                                   final String errorMsg,
                                   final MJPayParam payParam) {
                // The error is logged and reported through AFUtil. The game sees the result and
                // the toast only if a game Activity is already set; otherwise nothing reaches the
                // listeners.
                LogUtil.logE("onPayError==>" + errorMsg);
                AFUtil.submitPayError(platformOrder, chargeOrderID, errorCode);
                if (mGameActivity != null){
                    // Listener dispatch and the toast are posted to the UI thread, whatever thread
                    // the billing error arrives on.
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callPayListener(false, errorMsg, payParam.getOrderID());
                            Toast.makeText(mGameActivity,errorMsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        GoogleOrderManager.getInstance().addConsumeListener(new GoogleOrderManager.IConsumeListener() {
            @Override
            public void onConsume(final GoogleOrderManager.PurchaseItem item) {
                // A consumed purchase with an empty orderId is logged, and no pay result is sent
                // for it.
                if (!TextUtils.isEmpty(item.orderId)) {
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callPayListener(true, "pay success", item.orderId);
                        }
                    });
                } else {
                    LogUtil.logE("empty orderId");
                }
            }
        });
        //第一次打开游戏
        if (PreferenceUtil.getBoolean(application,IS_FIRST_OPEN,true)){
            //第一次打开后记下，之后不再上报
            PreferenceUtil.putBoolean(application,IS_FIRST_OPEN,false);
            // The flag is written before the event is sent, so the first-open event is submitted
            // at most once per install.
            AFUtil.submitFirstOpen();
        }
        // The loading event is sent on every application start, unlike the first-open event.
        AFUtil.submitSdkLoading();
    }

    /**
     * Stores the game Activity, sends the activation request, and logs a Base64 SHA-1 hash of each
     * signing signature.
     */
    public void onCreate(Bundle savedInstanceState, Activity gameActivity) {
        mGameActivity = gameActivity;
        //激活请求
        InitController.active(gameActivity);

        /**
         * 得到签名信息并输出KeyHash
         */
        try {
            PackageInfo info = gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtil.logD("KeyHash=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            // Any failure while reading signatures is only printed, and onCreate still completes.
            e.printStackTrace();
        }
    }

    /**
     * Returns early once init has succeeded. After a failure mInitState stays -1, so calling init
     * again retries.
     */
    public void init() {
        if (isInit()) {//已经初始化成功
            return;
        }

        // 初始化
        InitController.init(new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // 初始化成功的回调
                mInitState = 1;
                mService = result.optString("kf_qq");

                // Unknown login types are ignored. If the array is missing, both login flags keep
                // their previous values.
                JSONArray loginTypeArr = result.optJSONArray("login_type");
                if (loginTypeArr != null) {
                    for (int i = 0; i < loginTypeArr.length(); i++) {
                        String loginType = loginTypeArr.optString(i);
                        if ("google".equals(loginType)) {
                            isGoogle = true;
                        } else if ("facebook".equals(loginType)) {
                            isFb = true;
                        }
                    }
                }
                callInitListener(true, "init success");
            }

            @Override
            public void onFail(String errorMsg) {
                // 初始化失败的回调
                mInitState = -1;
                callInitListener(false, errorMsg);
            }
        });
    }

    /**
     * Only hides the float window; the other state stays in place.
     */
    public void onDestroy() {
        FloatWindowManager.getInstance().hide();
    }

    /**
     * 登录
     */
    public void login() {
        // Checks init before login state. Each rejection reports failure with a null loginResult,
        // and the dialog is not opened.
        if (!isInit()) {
            callLoginListener(false, "SDK init fail", null);
            return;
        }
        if (isLogin()) {
            callLoginListener(false, "already logged", null);
            return;
        }
        LoginDialog loginDialog = new LoginDialog(mGameActivity, isGoogle, isFb);
        loginDialog.show();
    }

    /**
     * 登出
     */
    public void logout() {
        if (!isInit()) {
            callLogoutListener(false, "SDK init fail");
            return;
        }
        if (!isLogin()) {
            callLogoutListener(false, "no login");
            return;
        }
        // The progress dialog is dismissed on both the success and failure paths before the
        // listeners run.
        final ProgressDialog progressDialog = new ProgressDialog(mGameActivity);
        progressDialog.show();
        LoginController.logout(mUserInfo.getUid(),
                               mUserInfo.getSdkToken(),
                               new ControllerCallback<JSONObject>() {
                                   @Override
                                   public void onSuccess(JSONObject result) {
                                       progressDialog.dismiss();
                                       callLogoutListener(true, "logout success");
                                   }

                                   @Override
                                   public void onFail(String errorMsg) {
                                       progressDialog.dismiss();
                                       callLogoutListener(false, errorMsg);
                                   }
                               });
    }

    //支付
    public void pay(final MJPayParam param) {
        // init fail no login
        if (!isInit()) {
            // All three guards report failure with the game's order id and return before any
            // dialog is shown.
            callPayListener(false, "SDK init fail", param.getOrderID());
            return;
        }
        if (!isLogin()) {
            callPayListener(false, "no login", param.getOrderID());
            return;
        }
        //roleinfo is null
        if (mRoleParam == null) {
            callPayListener(false, "roleInfo is null", param.getOrderID());
            return;
        }
        //价格乘以100，在副本上改，游戏传入的对象不变
        final MJPayParam payParam = param.copy();
        // Works on a copy so the caller's object keeps its price. For example, a price given as
        // the string "6.99" becomes "699.00", since the product keeps two decimal places. A price
        // BigDecimal cannot parse throws before the dialog appears.
        payParam.setPrice(new BigDecimal(param.getPrice()).multiply(BigDecimal.valueOf(100)).toString());
        LogUtil.logD("BigDecimal ====》"+ payParam.getPrice());

        // The dialog stays up through order creation and billing. The internal listener dismisses
        // it when a pay result is dispatched.
        showPayProgress();
        PayController.pay(mUserInfo.getUid(), ParamsUtil.getGameId(mGameActivity), ParamsUtil.getChannelId(mGameActivity),
                ParamsUtil.getChannelName(mGameActivity),
                ParamsUtil.getMGPackageVersion(mGameActivity)+"", ParamsUtil.getSdkVersion(mGameActivity),
                mRoleParam, payParam, new ControllerCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Passes the platform order number and the scaled copy to billing. No pay
                        // result is sent here; the listeners from applicationOnCreate report the
                        // outcome.
                        String orderNum = result.optString("pt_order_num");
                        GooglePayManager.getInstance().pay(payParam, orderNum);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        hidePayProgress();
                        // A server-side failure reports the caller's original order id.
                        callPayListener(false, errorMsg, param.getOrderID());
                        Toast.makeText(mGameActivity,errorMsg,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reuses one dialog, which stays bound to whatever mGameActivity was when it was first
     * created. The isShowing check avoids showing it twice.
     */
    private void showPayProgress() {
        if (mPayProgressDialog == null) {
            mPayProgressDialog = new ProgressDialog(mGameActivity);
        }
        if (!mPayProgressDialog.isShowing()) {
            mPayProgressDialog.show();
        }
    }

    private void hidePayProgress() {
        if (mPayProgressDialog != null) {
            mPayProgressDialog.dismiss();
        }
    }

    /**
     * 创建角色
     *
     * @param roleParam 角色参数
     */
    public void createRole(final MJRoleParam roleParam) {
        // The role is stored even when no user is logged in, so a later pay can use it. The
        // create-role event and the server report are sent only while logged in, and their results
        // are only logged.
        this.mRoleParam = roleParam;
        if (isLogin()) {
            //AF创建角色
            AFUtil.submitCreateRole();
            //上报角色
            CommonController.submitRoleInfo(mUserInfo.getUid(),
                                            ParamsUtil.getChannelName(mGameActivity),
                                            roleParam, roleParam.getRoleCreateTime(),
                    new ControllerCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            LogUtil.logD("上报角色成功");
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            LogUtil.logD("上报角色失败=>" + errorMsg);
                        }
                    });
        }
    }

    /**
     * 进入游戏
     *
     * @param roleParam 角色参数
     */
    public void enterGame(MJRoleParam roleParam) {
        // Records the role for pay. The enter-game event is sent only while logged in.
        this.mRoleParam = roleParam;
        if (isLogin()) {
            AFUtil.submitEnterGame();
        }
    }

    /**
     * 角色升级
     *
     * @param roleParam 角色信息
     */
    public void roleUpLevel(MJRoleParam roleParam) {
        // Same as createRole, except the report carries the role's level time rather than its
        // creation time, and no AFUtil event is sent.
        this.mRoleParam = roleParam;
        if (isLogin()) {
            //上报角色
            CommonController.submitRoleInfo(mUserInfo.getUid(),
                                            ParamsUtil.getChannelName(mGameActivity),
                                            roleParam, roleParam.getRoleLevelTime(),
                    new ControllerCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            LogUtil.logD("上报角色成功");
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            LogUtil.logD("上报角色失败=>" + errorMsg);
                        }
                    });
        }
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    //返回键事件
    public boolean onBackPressed() {
        // Returns false on every call.
        return false;
    }

    //第三方登录的Activity结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google handler gets the result first. When it returns true, the Facebook handler is
        // not called.
        if (GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        FbLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

    }

    //登陆成功的回调
    public void onLoginResult(JSONObject loginData, boolean isRegister, String registerType) {
        // optString turns any missing field into an empty string, so mUserInfo may hold empty
        // values rather than nulls.
        String uid = loginData.optString("uid");
        String code = loginData.optString("code");
        String sdkToken = loginData.optString("sdk_token");
        String userAccount = loginData.optString("account");
        String userPwd = loginData.optString("password");
        // 缓存登陆成功的用户名密码
        if (!TextUtils.isEmpty(userAccount)) {
            // Account and password are cached only when the account is non-empty.
            ParamsUtil.saveUserInfo(mGameActivity, userAccount, userPwd);
        }
        // A fresh registration reports its own registerType. A non-registration login whose
        // "first" is 1 is reported as a registration with the Facebook method constant.
        if (isRegister) {
            //不管这个账号是否第一次登陆 都会上报
            AFUtil.submitRegister(registerType);
        }else{
            //第一次登陆游戏
            if (loginData.optInt("first") ==1){
                AFUtil.submitRegister(AFUtil.FACEBOOK_REGISTER_METHOD);
            }
        }
        // optBoolean defaults to false when "email" is missing.
        boolean isBindEmail = loginData.optBoolean("email");

        mUserInfo = new MJUserInfo(uid, code, userAccount, sdkToken, isBindEmail);

        // mUserInfo is set before listeners run, so isLogin is already true inside them.
        callLoginListener(true, "", new MJLoginResult(uid, code));
    }

    public Activity getActivity() {
        return mGameActivity;
    }

    public Application getApplication() {
        return mApp;
    }

    private boolean isInit() {
        // Only 1 counts as initialised; the starting value and failure value are both -1.
        return mInitState == 1;
    }

    public boolean isLogin() {
        return mUserInfo != null;
    }

    /**
     * 注册回调，不影响之前的注册
     *
     * @param callback 回调
     */
    public void registerResultCallback(MJResultCallback callback) {
        // Duplicates are not filtered, so a listener added twice is notified twice. Listeners
        // cannot be removed.
        this.callbackList.add(callback);
    }

    /**
     * Each dispatcher calls listeners on the caller's thread, in list order.
     */
    private void callInitListener(boolean success, String message) {
        for (MJResultCallback callback : callbackList) {
            callback.onInitResult(success, message);
        }
    }

    private void callLoginListener(boolean success,
                                   String message,
                                   MJLoginResult loginResult) {
        for (MJResultCallback callback : callbackList) {
            callback.onLoginResult(success, message, loginResult);
        }
    }

    private void callLogoutListener(boolean success, String message) {
        for (MJResultCallback callback : callbackList) {
            callback.onLogoutResult(success, message);
        }
    }

    private void callPayListener(boolean success, String message, String orderId) {
        for (MJResultCallback callback : callbackList) {
            callback.onPayResult(success, message, orderId);
        }
    }

    public MJUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void submitAfEvent(String name, Map<String, Object> values) {
        AFUtil.submitAf(name, values);
    }

    public boolean isBindEmail() {
        // Returns false when no user is logged in.
        if (isLogin()) {
            return mUserInfo.isBindEmail();
        }
        return false;
    }

    public void setBindEmail() {
        if (isLogin()) {
            // Changes only the cached user info, and does nothing when logged out.
            mUserInfo.setBindEmail(true);
        }
    }

    public String getServiceInfo() {
        // Null until init succeeds.
        return mService;
    }

    //游戏接口的回调
    public interface MJResultCallback {
        /**
         * Every registered listener gets these four calls, including the internal one that manages
         * the float window and pay dialog.
         */
        void onInitResult(boolean success, String message);

        void onLoginResult(boolean success, String message, MJLoginResult loginResult);

        void onLogoutResult(boolean success, String message);

        void onPayResult(boolean success, String message, String orderId);
    }
}
