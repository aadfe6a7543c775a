/*
 * Reports whether an app is installed by asking PackageManager for its package info.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtil {

    /**
     * 通过包名判断应用是否安装
     *
     * @param packageName 包名
     * @return true/false
     */
    public static boolean isInstall(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }
}
