/*
 * Device checks read from system state: power source from the sticky battery broadcast, emulator
 * status from Build strings.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class DeviceUtil {

    /**
     * 是否在充电（电源已接入）
     */
    public static boolean isPlugged(Context context) {
        // A null receiver returns the last sticky battery intent without registering anything;
        // EXTRA_PLUGGED is 0 on battery and nonzero for any power source.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * 是否模拟器，按系统的构建信息判断
     */
    public static boolean isEmulator(Context context) {
        // Any single matching marker makes the result true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
