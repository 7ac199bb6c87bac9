/*
 * Groups DPrison entries under one city name, forming the middle of the tree in which DProvince
 * holds DCity and DCity holds DPrison.
 */
package com.welreren.prison.dto.prison;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DCity implements Serializable {
    @Expose
    private String citysName;
    /**
     * Starts as an empty list, so getList returns a non-null list even when the JSON has no list
     * key.
     */
    @Expose
    private List<DPrison> list = new ArrayList<>();

    public List<DPrison> getList() {
        return list;
    }

    public void setList(List<DPrison> list) {
        this.list = list;
    }

    public String getCitysName() {
        return citysName;
    }

    public void setCitysName(String citysName) {
        this.citysName = citysName;
    }
}
