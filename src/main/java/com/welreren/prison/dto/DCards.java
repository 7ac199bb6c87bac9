/*
 * Serializable wrapper around a Gson-exposed list of DCard; a new instance returns an empty,
 * non-null list until setList replaces it.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DCards implements Serializable {

    @Expose
    private ArrayList<DCard> list = new ArrayList<DCard>();

    public ArrayList<DCard> getList() {
        return list;
    }

    public void setList(ArrayList<DCard> list) {
        this.list = list;
    }
}
