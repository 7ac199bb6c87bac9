package com.welreren.prison.util;

/**
 * 广播的 action
 */
public class Constants {
    /**
     * 关闭界面
     */
    public static final String ACTION_CLOSED = "com.welreren.prison.ACTION_CLOSED";
    /**
     * 退出登录
     */
    public static final String ACTION_LOGINOUT = "com.welreren.prison.ACTION_LOGINOUT";
    /**
     * 登录完成，关闭登录和注册界面
     */
    public static final String ACTION_LOGIN_FINISH = "com.welreren.prison.ACTION_LOGIN_FINISH";
    /**
     * 微信支付结果，int extra "data" 为 errCode
     */
    public static final String ACTION_WXPAY_RESULT = "com.welreren.prison.ACTION_WXPAY_RESULT";
}
