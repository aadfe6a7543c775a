/*
 * Screen size and dp-to-pixel helpers based on display metrics.
 */
package com.mj.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * 获取屏幕的宽高（像素）
     */
    public static DisplayMetrics getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 1.75
        // is 17.5 + 0.5, giving 18.
        return (int) (dp * density + 0.5f);
    }
}
