/*
 * Compares Build.MANUFACTURER with fixed brand names, ignoring case, so callers can choose a push
 * channel.
 */
package com.welreren.prison.util;

import android.os.Build;

/**
 * 手机厂商判断，用于选择推送通道
 */
public class BrandUtil {

    public static boolean isBrandVivo() {
        // The literal comes first, so a null manufacturer gives false instead of throwing.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
