/*
 * Stand-in for Huawei Mobile Services push: com.huawei.hms.aaid.HmsInstanceId. This device has no
 * HMS Core, so asking for a push token fails with ApiException.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final HmsInstanceId instance = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return instance;
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available on this device");
    }
}
