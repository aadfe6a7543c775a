/*
 * Builds and sends pay-side requests. pay flattens user, app, role and order fields into one
 * sorted key=value string, Base64-encodes it and posts it as a single data field; googleVerity
 * posts an order number with the purchase JSON. Both report through a ControllerCallback the same
 * way the other controllers do: exception text, server message, or reply data.
 */
package com.mj.sdk.controller;

import android.util.Base64;

import com.mj.sdk.bean.HttpResponse;
import com.mj.sdk.bean.MJPayParam;
import com.mj.sdk.bean.MJRoleParam;
import com.mj.sdk.constants.UrlConstants;
import com.mj.sdk.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：支付请求控制类
 */
public class PayController {

    /**
     * 支付下单请求
     *
     * @param uid            用户id
     * @param gameId         游戏id
     * @param channelId      渠道id
     * @param packageName    包名
     * @param packageVersion 包版本
     * @param sdkVersion     sdk版本号
     * @param role           角色对象
     * @param order          订单对象
     * @param callback       回调接口
     */
    public static void pay(String uid, String gameId, String channelId, String packageName, String packageVersion, String sdkVersion, MJRoleParam role, MJPayParam order, final ControllerCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The whole order is one field built by getDataString, so role and order must both be
        // non-null.
        params.put("data", getDataString(uid, gameId, channelId, packageName, packageVersion, sdkVersion, role, order));

        HttpUtil.getInstance().post(UrlConstants.ORDER_URL, params, new HttpUtil.HttpCallback() {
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
     * google校验订单
     *
     * @param ptOrderNum   服务器产生订单号
     * @param originalJson 客户端支付成功结果的originalJson字符串
     * @param callback     回调接口
     */
    public static void googleVerity(String ptOrderNum, String originalJson, final ControllerCallback<JSONObject> callback) {

        HashMap<String, String> params = new HashMap<>();
        // Both values are posted as given; no parsing of the purchase JSON happens here.
        params.put("pt_order_num", ptOrderNum);
        params.put("original_json", originalJson);

        HttpUtil.getInstance().post(UrlConstants.GOOGLE_VERIFY_URL, params, new HttpUtil.HttpCallback() {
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
     * Serialises fourteen fields in key order; the keys come out as appstore_id, channel_id,
     * cp_order_num, ext, game_id, package_name, package_version, role_id, role_level, role_name,
     * sdk_version, server_id, total_fee, uid.
     */
    private static String getDataString(String uid, String gameId, String channelId, String packageName, String packageVersion, String sdkVersion, MJRoleParam role, MJPayParam order) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", uid);
        dataMap.put("game_id", gameId);
        dataMap.put("package_name", packageName);
        dataMap.put("package_version", packageVersion);
        dataMap.put("server_id", role.getServerId());
        dataMap.put("role_id", role.getRoleId());
        dataMap.put("role_name", role.getRoleName());
        dataMap.put("role_level", String.valueOf(role.getRoleLevel()));
        // Order values come from MJPayParam getters: order id, price, extension and product id go
        // under cp_order_num, total_fee, ext and appstore_id.
        dataMap.put("cp_order_num", order.getOrderID());
        dataMap.put("total_fee", order.getPrice());
        dataMap.put("ext", order.getExtension());
        dataMap.put("appstore_id", order.getProductId());
        dataMap.put("sdk_version", sdkVersion);
        dataMap.put("channel_id", channelId);

        //字典排序
        ArrayList<String> keyAry = new ArrayList<>(dataMap.keySet());
        // String.compareTo sorts by character code, so sdk_version precedes server_id and role_id
        // precedes role_level.
        Collections.sort(keyAry);
        StringBuilder paramStr = new StringBuilder();
        for (int i = 0; i < keyAry.size(); i++) {
            String key = keyAry.get(i);
            String value = dataMap.get(key);
            // Values are appended as they stand, with no URL encoding; a null value becomes the
            // text null.
            paramStr.append(key).append("=").append(value);
            // No separator after the last pair, e.g. a=1&b=2 rather than a=1&b=2&.
            if (i < keyAry.size() - 1) {
                paramStr.append("&");
            }
        }

        // NO_WRAP keeps the Base64 text on one line with no line breaks; the bytes come from
        // getBytes with the platform default charset.
        String data = Base64.encodeToString(paramStr.toString().getBytes(), Base64.NO_WRAP);
        return data;
    }
}
