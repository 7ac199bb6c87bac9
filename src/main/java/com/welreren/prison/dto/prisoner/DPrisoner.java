/*
 * Holds a prisoner's perid from JSON plus a check flag that the app toggles with setCheck. The
 * flag is false unless the JSON sets it.
 */
package com.welreren.prison.dto.prisoner;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Prisoner found by the look-up; check marks the one chosen.
 */
public class DPrisoner implements Serializable {

    @Expose
    private String perid;
    @Expose
    private boolean check;

    public String getPerid() {
        return perid;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
