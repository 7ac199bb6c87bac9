/*
 * Serializable wrapper around a Gson-exposed list of DInfo; a new instance returns an empty,
 * non-null list until setList replaces it.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DInfos implements Serializable {

    @Expose
    private ArrayList<DInfo> list = new ArrayList<DInfo>();

    public ArrayList<DInfo> getList() {
        return list;
    }

    public void setList(ArrayList<DInfo> list) {
        this.list = list;
    }
}
