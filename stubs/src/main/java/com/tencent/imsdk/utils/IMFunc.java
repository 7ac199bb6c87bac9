/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.utils.IMFunc, its device-brand checks,
 * read from android.os.Build.
 */
package com.tencent.imsdk.utils;

import android.os.Build;

public class IMFunc {
    public static boolean isBrandXiaoMi() {
        return isBrand("xiaomi");
    }

    public static boolean isBrandHuawei() {
        return isBrand("huawei");
    }

    public static boolean isBrandMeizu() {
        return isBrand("meizu");
    }

    private static boolean isBrand(String name) {
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
