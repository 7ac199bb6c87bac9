/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.v2.V2TIMOfflinePushManager. It keeps the
 * vendor push token of the signed-in user; a user who is not signed in gets an error.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

public class V2TIMOfflinePushManager {
    private static final int ERR_NOT_LOGGED_IN = 2;

    private volatile V2TIMOfflinePushConfig config;

    public void setOfflinePushConfig(final V2TIMOfflinePushConfig config, final V2TIMCallback callback) {
        final boolean logged = V2TIMManager.getInstance().getLoginStatus() == 1;
        if (logged) {
            this.config = config;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (logged) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }
}
