/*
 * Read-only pair from JSON. For example, a high of "135" stands for weekdays 1, 3 and 5.
 */
package com.welreren.prison.dto.prison;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Meeting days of the user's area; high lists the weekdays as digits 1-7.
 */
public class DPrisonDay implements Serializable {

    @Expose
    private String area;
    @Expose
    private String high;

    public String getArea() {
        return area;
    }

    public String getHigh() {
        return high;
    }
}
