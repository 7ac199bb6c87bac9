/*
 * Describes a short video, either parsed from a list reply or built locally through its setters.
 * pname and lastTime have only getters, so a locally built entry keeps them at null and 0. send
 * has only a setter, so it is a value the app reports and never reads back. read can be set and
 * read, so the app can mark a video as seen.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Short video, from the server lists or from a local recording.
 */
public class DSVideo implements Serializable {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String pname;
    /**
     * A local entry stays unsent until setCreateTime gives it a value.
     */
    @Expose
    private String createTime;//空表示未发送
    @Expose
    private String fileurl;
    @Expose
    private boolean read;
    @Expose
    private boolean send;
    @Expose
    private int lastTime;
    /**
     * Has a setter, so a local recording can report its length in minutes.
     */
    @Expose
    private int min;//时长（分钟）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPname() {
        return pname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getLastTime() {
        return lastTime;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
