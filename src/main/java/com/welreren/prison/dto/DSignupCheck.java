/*
 * Holds the server's reply to the check made before sign-up, filled by Gson from the exposed
 * fields. There are only getters, so values come from deserialisation alone.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Reply of the check made before sign-up.
 */
public class DSignupCheck implements Serializable {

    /**
     * A key missing from the JSON leaves these flags false, money 0 and the strings null.
     */
    @Expose
    private boolean error;
    @Expose
    private boolean exist;
    @Expose
    private boolean pay;
    @Expose
    private String message;
    @Expose
    private float money;
    @Expose
    private String uid;

    public boolean isError() {
        return error;
    }

    public boolean isExist() {
        return exist;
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

    public String getUid() {
        return uid;
    }
}
