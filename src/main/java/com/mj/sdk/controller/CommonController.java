/*
 * Sends account-security and role-report requests: each static method builds a string map of form
 * fields, posts it to a fixed endpoint through the shared HttpUtil instance, and maps the outcome
 * onto a ControllerCallback. Transport errors reach onFail as the exception's toString, replies
 * whose state is not 1 reach onFail with the server message, and successes pass the reply's data
 * object to onSuccess. No state is kept between calls.
 */
package com.mj.sdk.controller;

import com.mj.sdk.bean.HttpResponse;
import com.mj.sdk.bean.MJRoleParam;
import com.mj.sdk.constants.UrlConstants;
import com.mj.sdk.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：功能请求控制中心
 */
public class CommonController {

    /**
     * Sent verbatim as the type field; getVerifyCode does not check that type is one of these
     * three.
     */
    public static final String VERIFY_CODE_TYPE_REG = "reg";
    public static final String VERIFY_CODE_TYPE_FIND = "find";
    public static final String VERIFY_CODE_TYPE_BIND = "bind";

    /**
     * 获取邮箱验证码
     *
     * @param email    邮箱地址
     * @param type     验证码类型：{@link #VERIFY_CODE_TYPE_BIND}：绑定信息时、{@link #VERIFY_CODE_TYPE_FIND}：找回密码时、{@link #VERIFY_CODE_TYPE_REG}：注册时
     * @param callback 回调方法
     */
    public static void getVerifyCode(final String email, String type, final ControllerCallback<JSONObject> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("type", type);

        // Every method here posts through the one HttpUtil instance; the reply arrives via the
        // anonymous HttpCallback, never as a return value.
        HttpUtil.getInstance().post(UrlConstants.EMAIL_VERIFY_CODE, params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // Transport failure: the callback sees the exception's text rather than a server
                // message.
                callback.onFail(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                // A reply is only a success when its state is 1; otherwise the server's message is
                // forwarded and data is dropped.
                if (!response.isSuccess()) {
                    callback.onFail(response.getMessage());
                    return;
                }
                // Success passes the reply's data object unchanged; no field of it is checked
                // here.
                callback.onSuccess(response.getData());
            }
        });
    }

    /**
     * 重置密码接口
     *
     * @param email    密码对应的邮箱
     * @param verity   邮箱验证码
     * @param password 新密码
     * @param callback 回调方法
     */
    public static void resetPassword(String email, String verity, String password, final ControllerCallback<JSONObject> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // The code goes under verity here, whereas bindEmail sends it under code.
        params.put("verity", verity);
        params.put("password", password);

        HttpUtil.getInstance().post(UrlConstants.RESET_PASSWORD, params, new HttpUtil.HttpCallback() {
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
                // resetPassword needs no uid or token, only the email, its code and the new
                // password.
                callback.onSuccess(response.getData());
            }
        });
    }

    /**
     * 绑定电子邮箱接口
     *
     * @param uid      用户ID
     * @param token    用户token
     * @param email    电子邮箱地址
     * @param verity   邮箱验证码
     * @param callback 回调方法
     */
    public static void bindEmail(String uid, String token, String email, String verity, final ControllerCallback<JSONObject> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("email", email);
        // The email code is sent under the key code here, not verity as in resetPassword and
        // emailRegister.
        params.put("code", verity);

        HttpUtil.getInstance().post(UrlConstants.BIND_EMAIL, params, new HttpUtil.HttpCallback() {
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
     * 修改密码接口
     *
     * @param uid      用户ID
     * @param token    用户token
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     * @param callback 回调方法
     */
    public static void changePassword(String uid, String token, String oldPwd, String newPwd, final ControllerCallback<JSONObject> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("old_pwd", oldPwd);
        // The old and new passwords go under old_pwd and new_pwd next to the uid and token pair
        // also used by bindEmail and logout.
        params.put("new_pwd", newPwd);

        HttpUtil.getInstance().post(UrlConstants.CHANGE_PASSWORD, params, new HttpUtil.HttpCallback() {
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
     * 上报角色接口
     *
     * @param uid         用户ID
     * @param packageName 包名
     * @param role        角色对象
     * @param updateTime  客户端上报时间
     * @param callback    回调方法
     */
    public static void submitRoleInfo(String uid, String packageName, MJRoleParam role, String updateTime, final ControllerCallback<JSONObject> callback) {

        // role must not be null because its getters are called directly. Its creation and level
        // times are not sent, and role_level becomes a decimal string, e.g. 45 becomes "45".
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Server name comes from role here; the pay request in PayController reads server id but
        // not server name.
        params.put("server_id", role.getServerId());
        params.put("server_name", role.getServerName());
        params.put("package_name", packageName);
        params.put("role_id", role.getRoleId());
        params.put("role_name", role.getRoleName());
        params.put("role_level", String.valueOf(role.getRoleLevel()));
        // updateTime is passed through unchanged; this method does not fill it in.
        params.put("update_time", updateTime);

        // Same reply handling as the other methods: state 1 yields the data object, anything else
        // the server message.
        HttpUtil.getInstance().post(UrlConstants.ROLE_INFO, params, new HttpUtil.HttpCallback() {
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

}
