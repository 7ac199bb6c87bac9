/*
 * Holds the old and new password for a change request. It has setters only.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Change-password request.
 */
public class DPassword implements Serializable {

    @Expose
    private String oldpass;
    @Expose
    private String newpass;

    public void setOldpass(String oldpass) {
        this.oldpass = oldpass;
    }

    public void setNewpass(String newpass) {
        this.newpass = newpass;
    }
}
