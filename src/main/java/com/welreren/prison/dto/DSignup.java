/*
 * Collects sign-up data one screen at a time. Each step sets only its own fields, and the rest
 * stay null. Gson skips null fields by default, so an early request such as the SMS request
 * carries only what has been filled so far. isCardLong is the only getter, which makes cardLong
 * the one value the screens can read back. Every field has @Expose, so a Gson limited to exposed
 * fields still writes them all.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up, SMS and prisoner look-up request, filled step by step through the sign-up screens.
 */
public class DSignup implements Serializable {

    @Expose
    private String username;//手机号
    @Expose
    private String code;//短信验证码
    @Expose
    private String nickname;
    @Expose
    private String password;
    @Expose
    private String pname;//远方亲人姓名
    @Expose
    private String pid;//监狱id
    @Expose
    private String aid;//监区id
    @Expose
    private String perid;
    @Expose
    private String name;
    @Expose
    private String nation;
    @Expose
    private String birthday;
    @Expose
    private String sex;
    @Expose
    private String address;
    @Expose
    private String card;//身份证号
    @Expose
    private String cardStart;
    @Expose
    private String cardOffice;
    @Expose
    private String cardStop;
    /**
     * A primitive boolean is never null, so it is always sent. It goes out as false unless
     * setCardLong(true) ran.
     */
    @Expose
    private boolean cardLong;//长期有效
    @Expose
    private String card1image;
    @Expose
    private String card2image;
    @Expose
    private String headimage;
    @Expose
    private String relationType;
    @Expose
    private String relation;
    /**
     * Starts empty, so a request without extra material sends an empty array rather than omitting
     * the field.
     */
    @Expose
    private List<String> otherimages = new ArrayList<>();//其他证明材料

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setPerid(String perid) {
        this.perid = perid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setCardStart(String cardStart) {
        this.cardStart = cardStart;
    }

    public void setCardOffice(String cardOffice) {
        this.cardOffice = cardOffice;
    }

    public void setCardStop(String cardStop) {
        this.cardStop = cardStop;
    }

    public boolean isCardLong() {
        return cardLong;
    }

    public void setCardLong(boolean cardLong) {
        this.cardLong = cardLong;
    }

    public void setCard1image(String card1image) {
        this.card1image = card1image;
    }

    public void setCard2image(String card2image) {
        this.card2image = card2image;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Replaces the list reference rather than copying the items.
     */
    public void setOtherimages(List<String> otherimages) {
        this.otherimages = otherimages;
    }
}
