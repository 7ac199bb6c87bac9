/*
 * Holds a list of DPrisoner entries alongside one perid string kept at the list level rather than
 * on each entry; the list starts empty, so a fresh instance never returns null from getList.
 */
package com.welreren.prison.dto.prisoner;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DPrisoners implements Serializable{
    @Expose
    private String perid;
    @Expose
    private List<DPrisoner> list = new ArrayList<>();

    public List<DPrisoner> getList() {
        return list;
    }

    public String getPerid() {
        return perid;
    }

    public void setPerid(String perid) {
        this.perid = perid;
    }

    public void setList(List<DPrisoner> list) {
        this.list = list;
    }
}
