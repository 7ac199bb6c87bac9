/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.v2.V2TIMSimpleMsgListener, told of each
 * text message that the IM service (V2TIMManager) hands to the signed-in user.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMSimpleMsgListener {
    public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
    }
}
