package com.midenor.core;

import android.util.Log;

/**
 * Log output of the game shell, under one tag.
 */
public class Logger {

	private static final String TAG = "midenor";

	public static void Log(String msg) {
		Log.d(TAG, msg);
	}

	public static void Exception(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
