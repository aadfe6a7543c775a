/*
 * Reads values declared as meta-data in the app's manifest. getMetaData asks PackageManager for
 * the Bundle and caches it in a static field, and the typed getters read from that cached Bundle
 * and cast the raw object. getXmlTagWithKey instead queries PackageManager again on every call. A
 * missing key, or no meta-data at all, yields "", false or the caller's default.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XmlUtil {

    public static String getStringValue(Context context, String key) {
        Object value = getValue(context, key);
        if (value != null) {
            // String.valueOf turns numeric meta-data into its text, so an integer 1001 becomes
            // "1001".
            return String.valueOf(value);
        }
        return "";
    }

    public static boolean getBooleanValue(Context context, String key) {
        Object value = getValue(context, key);
        if (value != null) {
            // The stored value must be a boolean; any other type makes the cast throw
            // ClassCastException.
            return (Boolean)value;
        }
        return false;
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        Object value = getValue(context, key);
        if (value != null) {
            return (Integer)value;
        }
        return defaultValue;
    }

    //从AndroidManifest的meta-data中读取
    private static Object getValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.get(key);
        }
        return null;
    }

    private static Bundle metaData;

    private static Bundle getMetaData(Context context) {
        // A null result is never cached, so an app without meta-data, or a failed lookup, triggers
        // a fresh PackageManager query on each call.
        if (metaData != null) {
            return metaData;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static String getXmlTagWithKey(Context context, String keyName) {
        String metaValue = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Both the Bundle and the entry are checked for null before toString, so an absent key
            // leaves the result as "".
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(keyName) != null)
                metaValue = applicationInfo.metaData.get(keyName).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
}
