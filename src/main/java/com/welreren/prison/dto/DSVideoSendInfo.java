/*
 * Serializable set of three Gson-exposed values: the float amounts sVideoSendBaseMoney and
 * sVideoSendTimeMoney and the text sVideoSendComment. Unset floats read as 0.0 and the string as
 * null. Accessor names put get or set before the field name unchanged, which gives names like
 * getsVideoSendBaseMoney.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DSVideoSendInfo implements Serializable {
    @Expose
    private float sVideoSendBaseMoney;
    @Expose
    private float sVideoSendTimeMoney;
    @Expose
    private String sVideoSendComment;

    public float getsVideoSendBaseMoney() {
        return sVideoSendBaseMoney;
    }

    public void setsVideoSendBaseMoney(float sVideoSendBaseMoney) {
        this.sVideoSendBaseMoney = sVideoSendBaseMoney;
    }

    public float getsVideoSendTimeMoney() {
        return sVideoSendTimeMoney;
    }

    public void setsVideoSendTimeMoney(float sVideoSendTimeMoney) {
        this.sVideoSendTimeMoney = sVideoSendTimeMoney;
    }

    public String getsVideoSendComment() {
        return sVideoSendComment;
    }

    public void setsVideoSendComment(String sVideoSendComment) {
        this.sVideoSendComment = sVideoSendComment;
    }
}
