/*
 * Caches the screen size when init is called, with width as the shorter side and height as the
 * longer. Both read 0 before init.
 */
package com.obrelor.pungrow.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸: 宽取短边, 高取长边 (横屏界面里也按竖屏使用)
 */
public class ScreenUtils {
    private static int mScreenWidth;
    private static int mScreenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A landscape 1920x1080 display gives width 1080 and height 1920.
        mScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        mScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }
}
