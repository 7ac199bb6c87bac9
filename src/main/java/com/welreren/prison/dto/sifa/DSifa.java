/*
 * Serves as both request and reply. Setters exist only for province and city, while name, phone,
 * address and content are filled from JSON alone.
 */
package com.welreren.prison.dto.sifa;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Justice office; as a request only province and city are set.
 */
public class DSifa implements Serializable {

    /**
     * In a request built with the setters, these four fields stay null and go out as null or are
     * omitted, depending on the Gson settings.
     */
    @Expose
    private String name;
    @Expose
    private String phone;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private String address;
    @Expose
    private String content;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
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

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }
}
