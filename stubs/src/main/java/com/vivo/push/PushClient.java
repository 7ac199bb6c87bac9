/*
 * Stand-in for the vivo push SDK: com.vivo.push.PushClient. This device has no vivo push service:
 * isSupport is false, turning push on fails (state -1) and there is no reg id.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient instance = new PushClient();

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(-1);
    }

    public String getRegId() {
        return null;
    }
}
