/*
 * Holds three counters and seven strings parsed from a reply. Only getters exist, so every value
 * comes from the parsed data.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Encouragement counters and texts.
 */
public class DGuli implements Serializable {

    /**
     * The int counters read as 0 when the reply leaves them out.
     */
    @Expose
    private int maxCount;
    @Expose
    private int currentCount;
    @Expose
    private int allCount;
    @Expose
    private String l1;
    @Expose
    private String l2;
    @Expose
    private String l3;
    @Expose
    private String lmy;
    @Expose
    private String r1;
    @Expose
    private String r2;
    @Expose
    private String r3;
    @Expose
    private String rmy;

    public int getMaxCount() {
        return maxCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public String getL1() {
        return l1;
    }

    public String getL2() {
        return l2;
    }

    public String getL3() {
        return l3;
    }

    public String getLmy() {
        return lmy;
    }

    public String getR1() {
        return r1;
    }

    public String getR2() {
        return r2;
    }

    public String getR3() {
        return r3;
    }

    public String getRmy() {
        return rmy;
    }
}
