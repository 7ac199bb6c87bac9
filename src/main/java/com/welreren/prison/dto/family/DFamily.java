/*
 * Holds one family member's ID-card details, image references, relation and phone. Unlike the
 * reply classes, nearly every field has a setter, so the object can be built on the device as well
 * as read from JSON. Gson reads and writes the exposed fields directly.
 */
package com.welreren.prison.dto.family;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Family member with ID card and relation data.
 */
public class DFamily implements Serializable {

    /**
     * Unlike DUser, the id here can be set, so a locally built member can carry an id.
     */
    @Expose
    private String id;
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
    /**
     * The card number and its dates are plain strings; no format is checked anywhere in this
     * class.
     */
    @Expose
    private String card;
    @Expose
    private String cardStart;
    @Expose
    private String cardOffice;
    @Expose
    private String cardStop;
    /**
     * This flag is stored beside cardStop, and nothing here ties the two together, so callers keep
     * them consistent.
     */
    @Expose
    private boolean cardLong;
    @Expose
    private String card1image;
    @Expose
    private String card2image;
    @Expose
    private String headimage;
    @Expose
    private String relation;
    @Expose
    private String relationType;
    /**
     * Has a setter but no getter, so the value is only read back when Gson serialises the field.
     */
    @Expose
    private String phone;
    @Expose
    private boolean user;//另一个注册用户
    /**
     * Starts as an empty list, so an object built by its constructor never returns null here. A
     * JSON null, or setOtherimages(null), replaces it with null.
     */
    @Expose
    private List<String> otherimages = new ArrayList<>();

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

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getCardStart() {
        return cardStart;
    }

    public void setCardStart(String cardStart) {
        this.cardStart = cardStart;
    }

    public String getCardOffice() {
        return cardOffice;
    }

    public void setCardOffice(String cardOffice) {
        this.cardOffice = cardOffice;
    }

    public String getCardStop() {
        return cardStop;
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

    public String getCard1image() {
        return card1image;
    }

    public void setCard1image(String card1image) {
        this.card1image = card1image;
    }

    public String getCard2image() {
        return card2image;
    }

    public void setCard2image(String card2image) {
        this.card2image = card2image;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public List<String> getOtherimages() {
        return otherimages;
    }

    /**
     * Stores the caller's list itself; later changes the caller makes to that list show up here.
     */
    public void setOtherimages(List<String> otherimages) {
        this.otherimages = otherimages;
    }
}
