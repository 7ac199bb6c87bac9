/*
 * Carries a server string plus counters, fee amounts and flags as one JSON-mapped object. Counters
 * are ints and fees are floats, and each primitive reads as 0 or false when its key is absent, so
 * a caller cannot tell an absent value from a zero.
 */
package com.welreren.prison.dto.user;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DUserServer implements Serializable{
    @Expose
    private String server;
    @Expose
    private boolean canadd;
    /**
     * yearPeople, payStopCount, month and half are plain int values with no range checks; a
     * negative value passes through the setter unchanged.
     */
    @Expose
    private int yearPeople;
    @Expose
    private int payStopCount;
    @Expose
    private int month;
    @Expose
    private int half;
    @Expose
    private float yearFei;
    @Expose
    private float perpleFei;
    @Expose
    private boolean prisonPay;

    public int getHalf() {
        return half;
    }

    public void setHalf(int half) {
        this.half = half;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getPayStopCount() {
        return payStopCount;
    }

    public void setPayStopCount(int payStopCount) {
        this.payStopCount = payStopCount;
    }

    public int getYearPeople() {
        return yearPeople;
    }

    public void setYearPeople(int yearPeople) {
        this.yearPeople = yearPeople;
    }

    public float getYearFei() {
        return yearFei;
    }

    public void setYearFei(float yearFei) {
        this.yearFei = yearFei;
    }

    public boolean isCanadd() {
        return canadd;
    }

    public void setCanadd(boolean canadd) {
        this.canadd = canadd;
    }

    public float getPerpleFei() {
        return perpleFei;
    }

    public void setPerpleFei(float perpleFei) {
        this.perpleFei = perpleFei;
    }

    public boolean isPrisonPay() {
        return prisonPay;
    }

    public String getServer() {
        return server;
    }

    public void setPrisonPay(boolean prisonPay) {
        this.prisonPay = prisonPay;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
