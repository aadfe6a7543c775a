/*
 * Thin wrappers that write debug and error lines to logcat under the SDK's own tag.
 */
package com.mj.sdk.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "MJSdk";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
