/*
 * Holds DFamily entries under the JSON key list, which starts as an empty ArrayList, so an absent
 * key leaves it empty rather than null.
 */
package com.welreren.prison.dto.family;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DFamilys implements Serializable{
    @Expose
    private ArrayList<DFamily> list = new ArrayList<>();

    public ArrayList<DFamily> getList() {
        return list;
    }

    public void setList(ArrayList<DFamily> list) {
        this.list = list;
    }
}
