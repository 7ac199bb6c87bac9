/*
 * Four integers from JSON describe a rectangle: left and top give its corner, and width and height
 * give its size.
 */
package com.welreren.prison.dto.baidu;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Box of a recognised field, in pixels of the image.
 */
public class DLocation implements Serializable {

    /**
     * These match the argument order of BitmapUtil.doCrop(x, y, width, height, file), which clamps
     * a box that reaches past the image edge.
     */
    @Expose
    private int left;
    @Expose
    private int top;
    @Expose
    private int width;
    @Expose
    private int height;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
