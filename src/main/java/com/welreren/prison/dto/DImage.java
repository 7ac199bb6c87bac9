/*
 * Read-only description of a background image: id, name, image, a hot count and a price, all
 * filled by parsing.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Background image for sale.
 */
public class DImage implements Serializable {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String image;
    @Expose
    private int hot;
    /**
     * A float price, matching the other money values in the DTOs.
     */
    @Expose
    private float price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getHot() {
        return hot;
    }

    public float getPrice() {
        return price;
    }
}
