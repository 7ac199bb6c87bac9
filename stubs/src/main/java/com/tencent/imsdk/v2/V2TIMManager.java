/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.v2.V2TIMManager, the sign-in service.
 * login answers through its callback on the main thread, and getLoginStatus reports the state the
 * login reached (1 logged in, 2 logging in, 3 logged out). deliverC2CTextMessage stands for the
 * service sending a text message to a user: the listeners get it while signed in as that user.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class V2TIMManager {
    private static final int STATUS_LOGINED = 1;
    private static final int STATUS_LOGINING = 2;
    private static final int STATUS_LOGOUT = 3;
    private static final int ERR_INVALID_PARAMETERS = 1;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager();

    private volatile int loginStatus = STATUS_LOGOUT;
    private volatile String loginUser;
    private final List<V2TIMSimpleMsgListener> listeners = new ArrayList<>();

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return offlinePushManager;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /**
     * Signs in with the user's id and signature; both must be present.
     */
    public void login(final String userID, final String userSig, final V2TIMCallback callback) {
        loginStatus = STATUS_LOGINING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id and signature sign in here; the real SDK checks the signature
                // with the IM server and fails the login when it is invalid or expired.
                if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
                    loginStatus = STATUS_LOGOUT;
                    callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
                } else {
                    loginUser = userID;
                    loginStatus = STATUS_LOGINED;
                    callback.onSuccess();
                }
            }
        });
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        listeners.add(listener);
    }

    /**
     * The IM service sends this text to the user: handed to the listeners on the main thread, and
     * only while signed in as that user.
     */
    public void deliverC2CTextMessage(final String text, final String userID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginStatus != STATUS_LOGINED || !userID.equals(loginUser)) {
                    return;
                }
                for (V2TIMSimpleMsgListener listener : new ArrayList<>(listeners)) {
                    listener.onRecvC2CTextMessage(UUID.randomUUID().toString(), new V2TIMUserInfo(), text);
                }
            }
        });
    }
}
