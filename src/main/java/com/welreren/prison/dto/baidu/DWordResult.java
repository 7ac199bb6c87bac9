/*
 * Holds a set of recognised fields, each as a DWord, read from JSON whose keys are the Chinese
 * labels in the @SerializedName annotations rather than the Java field names. Gson fills the
 * fields by reflection and the getters and setters only pass them through, so a label absent from
 * the JSON leaves its field null.
 */
package com.welreren.prison.dto.baidu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DWordResult implements Serializable {

    @Expose
    @SerializedName("住址")
    private DWord address;
    @Expose
    @SerializedName("公民身份号码")
    private DWord cardno;
    @Expose
    @SerializedName("出生")
    private DWord birthday;
    @Expose
    @SerializedName("姓名")
    private DWord name;
    @Expose
    @SerializedName("性别")
    private DWord sex;
    @Expose
    @SerializedName("民族")
    private DWord nation;
    /**
     * The underscore in card_office carries into the accessor names getCard_office and
     * setCard_office, so callers must use those exact names.
     */
    @Expose
    @SerializedName("签发机关")
    private DWord card_office;
    @Expose
    @SerializedName("签发日期")
    private DWord cardstart;
    @Expose
    @SerializedName("失效日期")
    private DWord cardend;

    public DWord getAddress() {
        return address;
    }

    public void setAddress(DWord address) {
        this.address = address;
    }

    public DWord getCardno() {
        return cardno;
    }

    public void setCardno(DWord cardno) {
        this.cardno = cardno;
    }

    public DWord getBirthday() {
        return birthday;
    }

    public void setBirthday(DWord birthday) {
        this.birthday = birthday;
    }

    public DWord getName() {
        return name;
    }

    public void setName(DWord name) {
        this.name = name;
    }

    public DWord getSex() {
        return sex;
    }

    public void setSex(DWord sex) {
        this.sex = sex;
    }

    public DWord getNation() {
        return nation;
    }

    public void setNation(DWord nation) {
        this.nation = nation;
    }

    public DWord getCard_office() {
        return card_office;
    }

    public void setCard_office(DWord card_office) {
        this.card_office = card_office;
    }

    public DWord getCardstart() {
        return cardstart;
    }

    public void setCardstart(DWord cardstart) {
        this.cardstart = cardstart;
    }

    public DWord getCardend() {
        return cardend;
    }

    public void setCardend(DWord cardend) {
        this.cardend = cardend;
    }
}
