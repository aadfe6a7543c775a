/*
 * Wraps one app-private SharedPreferences file, named by SP_KEY, behind static typed getters and
 * setters. The SharedPreferences instance is fetched on first use and kept in a static field, so
 * the Context passed on later calls is not used to open the file again. Each setter opens its own
 * editor and commits synchronously, so the value is on disk before the call returns, and the
 * calling thread waits for that write.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {


    private static final String SP_KEY = "mjSdk";
    private static SharedPreferences sharedPreferences;

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.edit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // The boolean that commit() returns is ignored, so a failed write goes unnoticed by
        // callers.
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        // The getters without a default fall back to "", 0 and false respectively.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        // After the first call this assigns the cached instance to itself, so the shared field
        // does not change.
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    /**
     * The default is an int widened to long, so a caller can't pass a default outside the int
     * range.
     */
    public static long getLong(Context context, String key, int defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

}
