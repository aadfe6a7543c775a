/*
 * Sends the sign-in, sign-up and sign-out requests. Each static method puts its arguments into a
 * string map of form fields, posts it with the shared HttpUtil instance to a URL from
 * UrlConstants, and reports back through a ControllerCallback: the exception text on transport
 * failure, the server message when the reply state is not 1, and the reply's data object
 * otherwise. Nothing is stored here; callers keep whatever the data holds.
 */
package com.mj.sdk.controller;

import com.mj.sdk.bean.HttpResponse;
import com.mj.sdk.constants.UrlConstants;
import com.mj.sdk.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：登录相关请求控制类
 */
public class LoginController {

    /**
     * 通过用户名密码登录
     *
     * @param username 用户名
     * @param password 密码
     * @param callback 回调接口
     */
    public static void login(String username, String password, final ControllerCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Username and password go as separate fields of the login endpoint; touristRegister uses
        // the same two names.
        params.put("username", username);
        params.put("password", password);

        HttpUtil.getInstance().post(UrlConstants.USER_LOGIN, params, new HttpUtil.HttpCallback() {

            @Override
            public void onFailure(IOException e) {
                // Transport failure: the message is the exception's toString, not a server text.
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Only state 1 is success; any other state, including the 0 of a message-only
                // reply, reports the server message.
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                // Data is passed through as parsed; reading its fields is left to the caller.
                JSONObject result = response.getData();
                callback.onSuccess(result);

            }
        });
    }

    /**
     * 随机生成游客账号密码
     *
     * @param callback 回调接口
     */
    public static void getRandomAccount(final ControllerCallback<JSONObject> callback) {
        // Posts with no parameter map; the generated account comes back inside the reply's data
        // object.
        HttpUtil.getInstance().post(UrlConstants.GET_RANDOM_ACCOUNT, null, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                JSONObject result = response.getData();
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 游客注册
     *
     * @param username 注册的用户名
     * @param password 密码
     * @param callback 回调接口
     */
    public static void touristRegister(String username, String password, final ControllerCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // reg_type 1 marks this registration on the USER_REGISTER endpoint; emailRegister sends 3
        // to its own endpoint.
        params.put("reg_type", "1");

        HttpUtil.getInstance().post(UrlConstants.USER_REGISTER, params, new HttpUtil.HttpCallback() {

            @Override
            public void onFailure(IOException e) {
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Registration failure surfaces as the server message; success hands back the data
                // object as is.
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                JSONObject result = response.getData();
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 邮箱注册
     *
     * @param username 注册的邮箱地址
     * @param password 密码
     * @param verity   邮箱验证码
     * @param callback 回调接口
     */
    public static void emailRegister(String username, String password, String verity, final ControllerCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // The email verification code travels under verity, the same key resetPassword uses.
        params.put("verity", verity);
        // reg_type is 3 here, versus 1 for touristRegister, and the request also carries the code.
        params.put("reg_type", "3");

        HttpUtil.getInstance().post(UrlConstants.EMAIL_REGISTER, params, new HttpUtil.HttpCallback() {

            @Override
            public void onFailure(IOException e) {
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                callback.onSuccess(response.getData());
            }
        });
    }

    /**
     * 退出登录
     *
     * @param uid      uid
     * @param token    token
     * @param callback 回调接口
     */
    public static void logout(String uid, String token, final ControllerCallback<JSONObject> callback) {
        // Logout sends only the uid and token pair; it does not clear anything stored on the
        // device.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);

        // Posts to the LOGOUT endpoint from UrlConstants, on the api base URL like every request
        // in this class.
        HttpUtil.getInstance().post(UrlConstants.LOGOUT, params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                callback.onSuccess(response.getData());
            }
        });
    }

    /**
     * facebook登录
     *
     * @param userId   用户id
     * @param accToken accToken
     * @param callback 回调接口
     */
    public static void fbLogin(String userId, String accToken, final ControllerCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The third-party user id and access token are sent under user_id and token.
        params.put("user_id", userId);
        params.put("token", accToken);

        // Reply handling matches login: state 1 gives data, any other state gives the message.
        HttpUtil.getInstance().post(UrlConstants.FB_LOGIN, params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                callback.onSuccess(response.getData());
            }
        });
    }

    /**
     * Signs in with a single token, sent under access_token; unlike fbLogin no user id is passed.
     */
    public static void googleLogin(String token, final ControllerCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);

        HttpUtil.getInstance().post(UrlConstants.GOOGLE_LOGIN, params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Same state check as the other methods, so a failed sign-in reaches onFail with
                // the server's message.
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                callback.onSuccess(response.getData());
            }
        });
    }
}
