/*
 * One shared instance records the IM login flag and the latest vendor token. setLogin and
 * setThirdPushToken only store values; setPushTokenToTIM is the only call that passes the token
 * on. Callers therefore invoke it after either value changes, and whichever arrives last triggers
 * the hand-off.
 */
package com.welreren.prison.push;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

/**
 * 厂商推送 token 管理：token 和 IM 登录状态都到齐后，把 token 交给 IM 做离线推送。
 * Tokens arrive on background threads, so every member holds the instance lock.
 */
public class ThirdPushTokenMgr {
    /**
     * 腾讯云 IM 控制台为厂商推送证书分配的 ID
     */
    private static final long BUSINESS_ID = 0;

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final ThirdPushTokenMgr instance = new ThirdPushTokenMgr();

    private boolean isLogin;
    private String thirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return instance;
    }

    /**
     * Setting this to false does not withdraw a token already handed to the IM SDK.
     */
    public synchronized void setLogin(boolean login) {
        isLogin = login;
    }

    public synchronized void setThirdPushToken(String token) {
        thirdPushToken = token;
    }

    /**
     * Does nothing until the IM login has succeeded and a vendor token is known, so it can be
     * called after either of them arrives.
     */
    public synchronized void setPushTokenToTIM() {
        if (!isLogin || TextUtils.isEmpty(thirdPushToken)) {
            return;
        }
        // The null callback means the outcome of this call is not reported back.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(new V2TIMOfflinePushConfig(BUSINESS_ID, thirdPushToken), null);
    }
}
