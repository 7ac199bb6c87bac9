/*
 * Wraps DSifa entries under the JSON key listdata, not list as in the sibling holders; the list
 * starts empty rather than null.
 */
package com.welreren.prison.dto.sifa;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DSifas implements Serializable{
    @Expose
    private ArrayList<DSifa> listdata = new ArrayList<>();

    public ArrayList<DSifa> getListdata() {
        return listdata;
    }

    public void setListdata(ArrayList<DSifa> listdata) {
        this.listdata = listdata;
    }
}
