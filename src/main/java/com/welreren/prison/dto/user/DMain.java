/*
 * Bundles a count, a flag, an integer time value and two lists, one of DInfo and one of DImage
 * entries, into one JSON-mapped object.
 */
package com.welreren.prison.dto.user;

import com.welreren.prison.dto.DImage;
import com.welreren.prison.dto.DInfo;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DMain implements Serializable{

    /**
     * A missing svideocount or time key reads as 0 and a missing canGuli as false, so a zero here
     * cannot be told apart from an absent value.
     */
    @Expose
    private int svideocount;
    @Expose
    private boolean canGuli;
    @Expose
    private int time;
    /**
     * infos and images have package-private access, unlike the other fields, so classes in this
     * package can reach them without the getters; both start as empty lists.
     */
    @Expose
    ArrayList<DInfo> infos = new ArrayList<>();
    @Expose
    ArrayList<DImage> images = new ArrayList<>();

    public int getSvideocount() {
        return svideocount;
    }

    public void setSvideocount(int svideocount) {
        this.svideocount = svideocount;
    }

    public boolean isCanGuli() {
        return canGuli;
    }

    public void setCanGuli(boolean canGuli) {
        this.canGuli = canGuli;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public ArrayList<DInfo> getInfos() {
        return infos;
    }

    public ArrayList<DImage> getImages() {
        return images;
    }

    public void setInfos(ArrayList<DInfo> infos) {
        this.infos = infos;
    }

    public void setImages(ArrayList<DImage> images) {
        this.images = images;
    }
}
