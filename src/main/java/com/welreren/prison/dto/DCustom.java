/*
 * Serializable pair of Gson-exposed strings, rcontent and image, with plain getters and setters
 * that do no checks.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DCustom implements Serializable {
    @Expose
    private String rcontent;
    @Expose
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRcontent() {
        return rcontent;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }
}
