/*
 * One JSON-mapped record holding an amount, a connect flag, a creation time, a name and an integer
 * time; DVideo keeps a list of these.
 */
package com.welreren.prison.dto.user;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DUserRecord implements Serializable {

    @Expose
    private float money;
    @Expose
    private boolean connect;
    /**
     * createTime is a String kept in whatever text form the JSON gives, while time is an int;
     * money is a float, so decimal amounts are held only approximately.
     */
    @Expose
    private String createTime;
    @Expose
    private String pname;
    @Expose
    private int time;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getTime() {
        return time;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
