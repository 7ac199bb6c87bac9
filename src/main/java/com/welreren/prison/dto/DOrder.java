/*
 * Holds only the order state that AddTimeActivity checks after WeChat Pay reports success.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Payment state of an order; "pay" means paid.
 */
public class DOrder implements Serializable {

    @Expose
    private String orderType;

    public String getOrderType() {
        return orderType;
    }
}
