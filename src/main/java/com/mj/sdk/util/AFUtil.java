/*
 * Static helpers that send analytics events to AppsFlyer, one per game or SDK milestone plus the
 * generic submitAf. Each gets the Application from MJSdkImpl, builds an optional map of event
 * values and calls AppsFlyerLib.logEvent. Its listener only writes success, or the error code and
 * message, to the "afevent" log tag. Nothing is returned or retried, so callers cannot learn
 * whether an event reached the service. Because the context comes from MJSdkImpl, these calls
 * assume the SDK already holds its Application.
 */
package com.mj.sdk.util;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.mj.sdk.MJSdkImpl;

import java.util.HashMap;
import java.util.Map;

public class AFUtil {
    /**
     * These three constants are the values sent as af_registration_method; TouristRegisterDialog
     * passes GUEST_REGISTER_METHOD with its login result.
     */
    public static final String FACEBOOK_REGISTER_METHOD = "facebook";
    public static final String EMAIL_REGISTER_METHOD = "email";
    public static final String GUEST_REGISTER_METHOD = "guest";

    public static void submitFirstOpen() {
        Application context = MJSdkImpl.getInstance().getApplication();

        // A null value map sends the event with no parameters.
        AppsFlyerLib.getInstance().logEvent(context, "af_opened", null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("af_opened success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("af_opened error code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * method is stored as given under af_registration_method, for example "guest" for a tourist
     * registration.
     */
    public static void submitRegister(String method) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", method);
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("af_complete_registration success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("af_complete_registration error code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * All four values are sent as strings; price goes under af_revenue unparsed, and no currency
     * field is added here.
     */
    public static void submitPayFinish(String price, String contentId, String orderId,
                                       String receiptId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_receipt_id", receiptId);
        // Only receiptId goes to the SDK's own LogUtil; the listener outcomes go to the "afevent"
        // tag instead.
        LogUtil.logD("receiptId::::" + receiptId);
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("af_purchase success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("af_purchase error code=" + code + " msg=" + msg);
            }
        });
    }

    public static void submitSdkLoading() {
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, "sdk_loading", null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("sdk_loading success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("sdk_loading error code=" + code + " msg=" + msg);
            }
        });
    }

    public static void submitCreateRole() {
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, "create_role", null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("create_role success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("create_role error code=" + code + " msg=" + msg);
            }
        });
    }

    public static void submitEnterGame() {
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, "enter_game", null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("enter_game success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("enter_game error code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * failCode is the only numeric value these helpers send, boxed as an Integer in the map.
     */
    public static void submitPayError(String orderId, String receiptId, int failCode) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_receipt_id", receiptId);
        eventValue.put("failcode", failCode);
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, "sdkpayfailed", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD("sdkpayfailed success");
            }

            @Override
            public void onError(int code, String msg) {
                logD("sdkpayfailed error code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * Generic form of the helpers above: the event name is used both for AppsFlyer and to label
     * the log lines, so callers supply their own name and values.
     */
    public static void submitAf(String event, Map<String, Object> eventValue) {
        Application context = MJSdkImpl.getInstance().getApplication();
        AppsFlyerLib.getInstance().logEvent(context, event, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logD(event + " success");
            }

            @Override
            public void onError(int code, String msg) {
                logD(event + " error code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * Shared by every listener, so all event outcomes can be filtered under one log tag.
     */
    private static void logD(String msg) {
        Log.d("afevent", msg);
    }

    private static void logE(String msg) {
        Log.e("afevent", msg);
    }
}
