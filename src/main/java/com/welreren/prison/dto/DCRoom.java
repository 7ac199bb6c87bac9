/*
 * Serializable record tying an id and a txroomid value to two DUser objects, user and cuser; every
 * field is marked @Expose for Gson and has a plain getter and setter.
 */
package com.welreren.prison.dto;

import com.welreren.prison.dto.user.DUser;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DCRoom implements Serializable {

    @Expose
    private String id;
    @Expose
    private DUser user;
    @Expose
    private DUser cuser;
    @Expose
    private String txroomid;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DUser getUser() {
        return user;
    }

    public void setUser(DUser user) {
        this.user = user;
    }

    public DUser getCuser() {
        return cuser;
    }

    public void setCuser(DUser cuser) {
        this.cuser = cuser;
    }

    public String getTxroomid() {
        return txroomid;
    }

    public void setTxroomid(String txroomid) {
        this.txroomid = txroomid;
    }
}
