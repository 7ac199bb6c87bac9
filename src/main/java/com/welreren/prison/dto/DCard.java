/*
 * Read-only values of a top-up card parsed from a reply. There are no setters, so only field-level
 * parsing such as Gson's fills them.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Top-up card.
 */
public class DCard implements Serializable {

    @Expose
    private String id;
    @Expose
    private String content;
    @Expose
    private String image;
    /**
     * Kept as a float, like the other amounts the app pays or shows.
     */
    @Expose
    private float money;
    @Expose
    private float zeng;//赠送金额

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public float getMoney() {
        return money;
    }

    public float getZeng() {
        return zeng;
    }
}
