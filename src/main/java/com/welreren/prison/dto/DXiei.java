/*
 * Wraps the single agreement text read from JSON, exposed through its lone getter.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Agreement text.
 */
public class DXiei implements Serializable {

    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
