/*
 * Top of the province tree; unlike the other holders its field has no @Expose, so a Gson instance
 * set to require @Expose skips it.
 */
package com.welreren.prison.dto.prison;

import java.util.ArrayList;

public class DProvinces {
    private ArrayList<DProvince> provinces = new ArrayList<>();

    public ArrayList<DProvince> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<DProvince> provinces) {
        this.provinces = provinces;
    }
}
