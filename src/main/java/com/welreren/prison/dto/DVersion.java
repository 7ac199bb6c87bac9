/*
 * Carries the name, description and download path of a newer app build as read from JSON. With no
 * setters, only deserialisation fills it.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Newer version of the app; the server answers null when there is none.
 */
public class DVersion implements Serializable {

    @Expose
    private String versionname;
    @Expose
    private String description;
    @Expose
    private String fileurl;

    public String getVersionname() {
        return versionname;
    }

    public String getDescription() {
        return description;
    }

    public String getFileurl() {
        return fileurl;
    }
}
