/*
 * Names one province and holds its DCity entries, the level between DProvinces and DCity.
 */
package com.welreren.prison.dto.prison;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DProvince implements Serializable {
    @Expose
    private String provinceName;
    /**
     * citys begins empty, so a province with no cities in the JSON reports an empty list rather
     * than null.
     */
    @Expose
    private ArrayList<DCity> citys = new ArrayList<>();

    public String getProvinceName() {
        return provinceName;
    }

    public ArrayList<DCity> getCitys() {
        return citys;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCitys(ArrayList<DCity> citys) {
        this.citys = citys;
    }

}
