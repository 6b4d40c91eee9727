/*
 * Converts between dp and px using the context's display density, and reads the default display's
 * pixel width and height through the window service. Each method is a standalone static call with
 * no shared state.
 */
package com.telvitor.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 尺寸工具类
 */
public class AppUtils {

    /**
     * dp -> px 计算
     *
     * @param context 上下文
     * @param dpValue dp 值
     * @return px 值
     */
    public static int dp2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest value for non-negative input,
            // e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception ignored) {
        }
        // If reading the density throws, the dp value is returned truncated, as if the density
        // were 1.
        return (int) dpValue;
    }

    /**
     * px -> dp 计算
     *
     * @param context  上下文
     * @param pxValue px 值
     * @return dp 值
     */
    public static int px2dp(Context context, float pxValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Divides and then rounds the same way, e.g. 28 px at density 2.75 is about 10.18,
            // plus 0.5 is 10.68, cast to 10.
            return (int) (pxValue / scale + 0.5f);
        } catch (Exception ignored) {
        }
        return (int) pxValue;
    }

    /**
     * 获取手机屏幕宽度
     **/
    public static int getPhoneWidthPixels(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a window service the metrics are never filled, so the returned size is whatever
        // a fresh DisplayMetrics holds.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    /**
     * 获取手机屏幕高度
     **/
    public static int getPhoneHeightPixels(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }
}
