/*
 * Stand-in for Huawei AppGallery Connect core: com.huawei.agconnect.config.AGConnectServicesConfig,
 * the app's agconnect-services.json settings. The app ships no such file, so no setting has a value.
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private static final AGConnectServicesConfig instance = new AGConnectServicesConfig();

    public static AGConnectServicesConfig fromContext(Context context) {
        return instance;
    }

    public String getString(String path) {
        return null;
    }
}
