/*
 * Receives the registration result of the Heytap push SDK. On success it stores the reg id in
 * ThirdPushTokenMgr and tries at once to hand it to the IM SDK. createNotificationChannel sets up
 * the high-importance channel "push" on Android 8.0 and later.
 */
package com.welreren.prison.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * OPPO（Heytap）推送注册回调。A reg id is passed on the same way MainActivity passes the Huawei
 * and vivo tokens.
 */
public class OPPOPushImpl implements ICallBackResultService {

    /**
     * Notification channels exist from Android 8.0 on.
     */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates only its name and does not change
            // its importance.
            NotificationChannel channel = new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onRegister(int code, String regId) {
        // Code 0 is success.
        if (code == 0) {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
            // If IM login has not finished, this returns without effect, and the stored id waits
            // for the next setPushTokenToTIM call.
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }
}
