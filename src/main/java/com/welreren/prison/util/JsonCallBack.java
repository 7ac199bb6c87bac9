/*
 * Base for request callbacks: subclasses supply onSuccess, while the default onFail stays silent
 * on 403, shows a re-login toast on 401, and otherwise toasts msg or a network error string.
 */
package com.welreren.prison.util;

import android.text.TextUtils;

import com.welreren.prison.R;

public abstract class JsonCallBack {

    public JsonCallBack() {
    }

    public void onFail(int statusCode,String msg) {
        if (statusCode==403){
            return;
        }
        if (statusCode==401){
            ToastUtil.showMessage("请重新登录!");
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showMessage(R.string.network_error);
        } else {
            ToastUtil.showMessage(msg);
        }
    }

    abstract public void onSuccess(Object result);
}
