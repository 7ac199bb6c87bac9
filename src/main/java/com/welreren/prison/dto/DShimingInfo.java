/*
 * Serializable holder for three Gson-exposed values: the boolean shiming, the int shimingCi and
 * the float shimingFei. Fields never set keep the Java defaults false, 0 and 0.0, and the
 * accessors read and write them with no checks.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DShimingInfo implements Serializable {


    @Expose
    private boolean shiming;
    @Expose
    private int shimingCi;
    @Expose
    private float shimingFei;


    public boolean isShiming() {
        return shiming;
    }

    public void setShiming(boolean shiming) {
        this.shiming = shiming;
    }

    public int getShimingCi() {
        return shimingCi;
    }

    public void setShimingCi(int shimingCi) {
        this.shimingCi = shimingCi;
    }

    public float getShimingFei() {
        return shimingFei;
    }

    public void setShimingFei(float shimingFei) {
        this.shimingFei = shimingFei;
    }
}
