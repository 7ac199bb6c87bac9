/*
 * Serializable holder for two Gson-exposed lists of DSVideo, sendlist and receivelist. Both start
 * empty, so a fresh instance returns non-null lists until a setter replaces one; setters keep the
 * passed list itself.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DSVideos implements Serializable {

    @Expose
    private ArrayList<DSVideo> sendlist = new ArrayList<>();
    @Expose
    private ArrayList<DSVideo> receivelist = new ArrayList<>();

    public ArrayList<DSVideo> getSendlist() {
        return sendlist;
    }

    public void setSendlist(ArrayList<DSVideo> sendlist) {
        this.sendlist = sendlist;
    }

    public ArrayList<DSVideo> getReceivelist() {
        return receivelist;
    }

    public void setReceivelist(ArrayList<DSVideo> receivelist) {
        this.receivelist = receivelist;
    }
}
