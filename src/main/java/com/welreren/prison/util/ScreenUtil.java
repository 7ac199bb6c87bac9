package com.welreren.prison.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，单位 px
 */
public class ScreenUtil {

    private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static int screenWidth = metrics.widthPixels;
    public static int screenHeight = metrics.heightPixels;

    public static int dip2px(float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }
}
