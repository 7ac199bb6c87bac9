/*
 * Carries a card id and a payment amount as one JSON-mapped order; paycash is a float, so an
 * amount such as 0.1 is held only approximately, and a missing key leaves it at 0.
 */
package com.welreren.prison.dto.fei;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DFeiOrder implements Serializable{
    @Expose
    private String cardId;
    @Expose
    private float paycash;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public float getPaycash() {
        return paycash;
    }

    public void setPaycash(float paycash) {
        this.paycash = paycash;
    }
}
