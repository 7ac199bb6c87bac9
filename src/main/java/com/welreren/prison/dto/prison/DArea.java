/*
 * Holds an area's id and name from JSON. Only id can be set, so code can build an area that
 * carries just its id.
 */
package com.welreren.prison.dto.prison;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Area of a prison.
 */
public class DArea implements Serializable {

    @Expose
    private String id;
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
