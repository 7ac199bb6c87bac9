/*
 * Gathers a list of DUserRecord entries with a last meeting id, several text lines, a last room
 * message and three flags into one JSON-mapped object. The records list starts empty, while each
 * String field stays null and each flag false until the JSON or a setter fills it.
 */
package com.welreren.prison.dto.user;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DVideo implements Serializable{
    @Expose
    private ArrayList<DUserRecord> records = new ArrayList<>();
    @Expose
    private String lastMeetingId;
    /**
     * line1, line2, line3 and line1ex are independent strings, with line1ex not derived from line1
     * here; there is no line4 text field, only the showLine4 flag.
     */
    @Expose
    private String line1;
    @Expose
    private String line2;
    @Expose
    private String line3;
    @Expose
    private String line1ex;
    @Expose
    private String lastRoomMessage;
    @Expose
    private boolean showLine4;
    @Expose
    private boolean pay;
    @Expose
    private boolean canApply;

    public String getLastRoomMessage() {
        return lastRoomMessage;
    }

    public void setLastRoomMessage(String lastRoomMessage) {
        this.lastRoomMessage = lastRoomMessage;
    }

    public String getLine1ex() {
        return line1ex;
    }

    public void setLine1ex(String line1ex) {
        this.line1ex = line1ex;
    }

    public String getLastMeetingId() {
        return lastMeetingId;
    }

    public void setLastMeetingId(String lastMeetingId) {
        this.lastMeetingId = lastMeetingId;
    }

    /**
     * Returns the live list held in the field, so adding to or removing from it changes this
     * object's records.
     */
    public ArrayList<DUserRecord> getRecords() {
        return records;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public boolean isShowLine4() {
        return showLine4;
    }

    public boolean isPay() {
        return pay;
    }

    public boolean isCanApply() {
        return canApply;
    }

    /**
     * Replaces the list reference itself, so a list obtained earlier from getRecords no longer
     * reflects this object's records.
     */
    public void setRecords(ArrayList<DUserRecord> records) {
        this.records = records;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public void setShowLine4(boolean showLine4) {
        this.showLine4 = showLine4;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public void setCanApply(boolean canApply) {
        this.canApply = canApply;
    }
}
