/*
 * Mirrors the top level of the ID-card recognition reply as Gson reads it. The recognised fields
 * themselves sit in the nested DWordResult.
 */
package com.welreren.prison.dto.baidu;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * ID-card OCR reply; field names are the OCR service's keys.
 */
public class DIdCard implements Serializable {

    @Expose
    private int direction;//图像方向 0-3
    @Expose
    private String risk_type;
    @Expose
    private String image_status;
    @Expose
    private String edit_tool;
    /**
     * Stays null when the key is absent, so callers check it before reading the recognised fields.
     */
    @Expose
    private DWordResult words_result;

    public int getDirection() {
        return direction;
    }

    public String getRisk_type() {
        return risk_type;
    }

    public String getImage_status() {
        return image_status;
    }

    public String getEdit_tool() {
        return edit_tool;
    }

    public DWordResult getWords_result() {
        return words_result;
    }
}
