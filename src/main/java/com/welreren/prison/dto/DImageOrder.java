/*
 * Serializable holder for one Gson-exposed string, iid, with a plain getter and setter.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DImageOrder implements Serializable {

    @Expose
    private String iid;

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }
}
