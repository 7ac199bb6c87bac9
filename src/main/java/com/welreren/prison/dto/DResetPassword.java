/*
 * Holds the account, the SMS captcha and the new password for a reset request. It is write-only,
 * like the other request DTOs.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Forgotten-password request.
 */
public class DResetPassword implements Serializable {

    @Expose
    private String username;
    @Expose
    private String captcha;
    @Expose
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
