/*
 * The reply read by Gson has the same error, pay, message and money fields as DSignupCheck,
 * without exist and uid. All fields are read-only once deserialised.
 */
package com.welreren.prison.dto.fei;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Reply of the fee and notice checks.
 */
public class DCheckFei implements Serializable {

    @Expose
    private boolean error;
    @Expose
    private boolean pay;
    @Expose
    private String message;
    @Expose
    private float money;

    public boolean isError() {
        return error;
    }

    public boolean isPay() {
        return pay;
    }

    public String getMessage() {
        return message;
    }

    public float getMoney() {
        return money;
    }
}
