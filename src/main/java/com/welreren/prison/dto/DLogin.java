/*
 * Holds the two login values. Only setters exist, so the object is built to be sent, never read.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Login request.
 */
public class DLogin implements Serializable {

    @Expose
    private String login;//手机号
    @Expose
    private String password;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
