/*
 * Wraps a single string parsed from a reply; it has only a getter.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Encouragement sentence shown during a call.
 */
public class DGuliString implements Serializable {

    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
