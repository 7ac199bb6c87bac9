/*
 * Keeps two image folders under the app's external files folder and rewrites image files in place.
 * doCrop and doRotate decode the file, transform the bitmap, and write it back over the same path
 * as JPEG through save.
 */
package com.welreren.prison.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.welreren.prison.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片目录和图片处理
 */
public class BitmapUtil {

    /**
     * 拍照保存的目录
     */
    public static String path = MyApplication.getInstance().getExternalFilesDir(null) + "/image/";
    /**
     * 压缩后保存的目录
     */
    public static String path2 = MyApplication.getInstance().getExternalFilesDir(null) + "/compress/";

    static {
        // The camera writes into path before any screen calls init.
        init();
    }

    /**
     * Creates both folders if they are missing.
     */
    public static void init() {
        // The result of mkdirs is ignored, and it returns false for a folder that already exists,
        // so repeat calls are harmless.
        new File(path).mkdirs();
        new File(path2).mkdirs();
    }

    /**
     * Crops the image file in place to the box, cut down to the image's bounds.
     */
    public static void doCrop(int x, int y, int width, int height, String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        // Example: a box with x=-10, y=20, width=100 and height=50 on an 80x60 image gives left 0,
        // top 20, right 80 and bottom 60, which is an 80x40 crop.
        int left = Math.max(x, 0);
        int top = Math.max(y, 0);
        int right = Math.min(x + width, bitmap.getWidth());
        int bottom = Math.min(y + height, bitmap.getHeight());
        // The box must overlap the image; otherwise the width or height is zero or less and
        // createBitmap throws IllegalArgumentException.
        save(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top), file);
    }

    /**
     * Rotates the image file in place, clockwise by degrees.
     */
    public static void doRotate(int degrees, String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filter set to true, rotated pixels are smoothed; for angles that are not multiples
        // of 90 the result grows to hold the rotated corners.
        save(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), file);
    }

    private static void save(Bitmap bitmap, String file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Even at quality 100, JPEG re-encoding loses some detail on each call, and the saved
            // file carries no EXIF data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
