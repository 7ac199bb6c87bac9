/*
 * Carries a meeting both ways. The fields with setters (sifaid, pname, aid, content and the three
 * lists) are what the app fills in before sending. id, type, rejectReason and missCount have only
 * getters, so they come back from the server. sifaid is the one value written and read. Every
 * field has @Expose, so a Gson limited to exposed fields still includes them all.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Meeting application: built by the app and sent, and read back with its state.
 */
public class DMeeting implements Serializable {

    @Expose
    private String id;
    @Expose
    private String type;//apply, reject, rejectfinish, notify, distrib, login, shenhe, calling, finish, finishreject
    @Expose
    private String rejectReason;
    @Expose
    private String sifaid;//司法所id
    @Expose
    private int missCount;//未接听次数
    @Expose
    private String pname;
    @Expose
    private String aid;
    @Expose
    private String content;
    /**
     * Starts as an empty list, so a request built without setFids sends an empty array instead of
     * leaving the field out. Gson skips null fields by default.
     */
    @Expose
    private List<String> fids = new ArrayList<>();//会见的家属
    @Expose
    private List<String> uids = new ArrayList<>();
    /**
     * Also starts empty, for the same reason as fids.
     */
    @Expose
    private List<String> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getSifaid() {
        return sifaid;
    }

    public void setSifaid(String sifaid) {
        this.sifaid = sifaid;
    }

    public int getMissCount() {
        return missCount;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFids(List<String> fids) {
        this.fids = fids;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
