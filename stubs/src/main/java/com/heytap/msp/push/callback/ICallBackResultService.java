/*
 * Stand-in for the Heytap (OPPO) MSP push SDK: com.heytap.msp.push.callback.ICallBackResultService,
 * the result of registering for push (code 0 = success, with the reg id).
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String regId);
}
