/*
 * Performs the two start-up requests. active posts until one attempt succeeds, remembering success
 * in a stored boolean that guards later calls; init posts an init request and hands the reply's
 * data or an error message to the caller.
 */
package com.mj.sdk.controller;

import android.content.Context;

import com.mj.sdk.bean.HttpResponse;
import com.mj.sdk.constants.SPConstants;
import com.mj.sdk.constants.UrlConstants;
import com.mj.sdk.util.HttpUtil;
import com.mj.sdk.util.LogUtil;
import com.mj.sdk.util.PreferenceUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 描述：初始化接口控制类
 */
public class InitController {
    /**
     * 设备激活请求
     *
     * @param context context
     */
    public static void active(final Context context) {
        // A missing flag reads as false, so the first call always sends the request.
        boolean hasActive = PreferenceUtil.getBoolean(context, SPConstants.ACTIVATE_KEY, false);
        LogUtil.logD("active===" + hasActive);
        if (hasActive) {
            return;
        }

        // Posts with a null parameter map.
        HttpUtil.getInstance().post(UrlConstants.ACTIVE, null, new HttpUtil.HttpCallback() {

            @Override
            public void onFailure(IOException e) {
                // Failures are only logged and the flag stays false, so the next call to active
                // tries again.
                LogUtil.logE("active fail1===" + e);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    LogUtil.logE("active fail2==>" + response.getMessage());
                    return;
                }

                // The flag is set only after a state-1 reply, which makes later calls return
                // early.
                PreferenceUtil.putBoolean(context, SPConstants.ACTIVATE_KEY, true);
            }
        });
    }

    /**
     * SDK初始化接口
     *
     * @param callback 请求结果回调
     */
    public static void init(final ControllerCallback<JSONObject> callback) {
        HttpUtil.getInstance().post(UrlConstants.INIT, null, new HttpUtil.HttpCallback() {

            @Override
            public void onFailure(IOException e) {
                // Fallback text for when the callback gets a null exception; otherwise the
                // exception's toString is used.
                String message = "network error";
                if (e != null) {
                    e.printStackTrace();
                    message = e.toString();
                }
                LogUtil.logE("initSdk fail1==>" + message);
                callback.onFail(message);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    LogUtil.logE("initSdk fail2==>" + response.getMessage());
                    callback.onFail(response.getMessage());
                    return;
                }
                JSONObject result = response.getData();
                callback.onSuccess(result);
            }
        });
    }
}
