/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.v2.V2TIMCallback, the result of a call
 * on the sign-in service (V2TIMManager).
 */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
