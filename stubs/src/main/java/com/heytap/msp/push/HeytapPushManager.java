/*
 * Stand-in for the Heytap (OPPO) MSP push SDK: com.heytap.msp.push.HeytapPushManager. This device
 * has no Heytap push service: isSupportPush is false and registering fails (code -1, no reg id).
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(-1, null);
    }
}
