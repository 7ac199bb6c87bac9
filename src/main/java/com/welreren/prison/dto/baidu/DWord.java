/*
 * Pairs the text of one recognised field with its DLocation box; either is null if its key is
 * absent.
 */
package com.welreren.prison.dto.baidu;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One recognised field of the ID card.
 */
public class DWord implements Serializable {

    @Expose
    private String words;
    @Expose
    private DLocation location;

    public String getWords() {
        return words;
    }

    public DLocation getLocation() {
        return location;
    }
}
