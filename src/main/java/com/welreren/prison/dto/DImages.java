/*
 * Serializable holder for two Gson-exposed lists: DImage entries in list and string ids in useids.
 * Both start empty, so a new instance returns non-null lists until a setter replaces them.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DImages implements Serializable {

    @Expose
    private ArrayList<DImage> list = new ArrayList<>();
    @Expose
    private ArrayList<String> useids = new ArrayList<>();

    public ArrayList<String> getUseids() {
        return useids;
    }

    public void setUseids(ArrayList<String> useids) {
        this.useids = useids;
    }

    public ArrayList<DImage> getList() {
        return list;
    }

    public void setList(ArrayList<DImage> list) {
        this.list = list;
    }
}
