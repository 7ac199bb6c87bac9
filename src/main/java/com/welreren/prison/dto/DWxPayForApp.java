/*
 * Holds the payment parameters the server returns for an in-app payment, all as read-only Strings
 * filled by Gson.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * WeChat app-pay parameters, copied one by one into PayReq.
 */
public class DWxPayForApp implements Serializable {

    @Expose
    private String appId;
    @Expose
    private String partnerId;
    @Expose
    private String prepayId;
    /**
     * A Java field cannot be named package, so the JSON key must be packageValue for Gson to fill
     * this field.
     */
    @Expose
    private String packageValue;
    @Expose
    private String nonceStr;
    /**
     * Kept as a String; Gson's String adapter also accepts a bare JSON number here.
     */
    @Expose
    private String timeStamp;
    @Expose
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
