/*
 * Describes one prison as a flat set of JSON-mapped fields: id and name, province and city
 * strings, a group of boolean feature switches and a list of DArea entries. It is the leaf of the
 * DProvinces, DProvince, DCity tree, yet it also carries its own province and city strings
 * alongside its place in that tree. The getters and setters only read and write the fields, with
 * no checks or derived values.
 */
package com.welreren.prison.dto.prison;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DPrison implements Serializable{
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String province;
    @Expose
    private String city;
    /**
     * used is held as a String, not a number, so any arithmetic on this fixed amount needs the
     * caller to parse it first.
     */
    @Expose
    private String used;//固定金额
    /**
     * Each boolean switch defaults to false when its key is absent from the JSON, so a feature
     * stays off unless the payload turns it on.
     */
    @Expose
    private boolean openSVideo;//开放用户端SVideo
    @Expose
    private boolean jizhong;//集中管理
    @Expose
    private boolean videoPhoneDouble;//视频通话双向
    @Expose
    private boolean meetPhone;//是否开通 视频电话
    /**
     * meetSifa, useCard, payFamily and moneyInUser follow the same rule as the switches above:
     * absent means false, and their accessors use the is prefix.
     */
    @Expose
    private boolean meetSifa;
    @Expose
    private boolean useCard;
    @Expose
    private boolean payFamily;
    @Expose
    private boolean moneyInUser;
    /**
     * areas starts as an empty list, so getAreas returns a non-null list unless setAreas or an
     * explicit JSON null replaces it.
     */
    @Expose
    private List<DArea> areas = new ArrayList<>();

    public boolean isOpenSVideo() {
        return openSVideo;
    }

    public void setOpenSVideo(boolean openSVideo) {
        this.openSVideo = openSVideo;
    }

    public boolean isPayFamily() {
        return payFamily;
    }

    public void setPayFamily(boolean payFamily) {
        this.payFamily = payFamily;
    }

    public boolean isMoneyInUser() {
        return moneyInUser;
    }

    public void setMoneyInUser(boolean moneyInUser) {
        this.moneyInUser = moneyInUser;
    }

    public boolean isUseCard() {
        return useCard;
    }

    public void setUseCard(boolean useCard) {
        this.useCard = useCard;
    }

    public boolean isJizhong() {
        return jizhong;
    }

    public void setJizhong(boolean jizhong) {
        this.jizhong = jizhong;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public boolean isMeetSifa() {
        return meetSifa;
    }

    public void setMeetSifa(boolean meetSifa) {
        this.meetSifa = meetSifa;
    }

    public boolean isMeetPhone() {
        return meetPhone;
    }

    public void setMeetPhone(boolean meetPhone) {
        this.meetPhone = meetPhone;
    }

    public boolean isVideoPhoneDouble() {
        return videoPhoneDouble;
    }

    public void setVideoPhoneDouble(boolean videoPhoneDouble) {
        this.videoPhoneDouble = videoPhoneDouble;
    }

    public List<DArea> getAreas() {
        return areas;
    }

    public void setAreas(List<DArea> areas) {
        this.areas = areas;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
