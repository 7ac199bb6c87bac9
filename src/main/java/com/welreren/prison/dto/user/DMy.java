/*
 * Read-only user summary from JSON: names, head image reference and a float balance. The balance
 * stays 0 when its key is missing.
 */
package com.welreren.prison.dto.user;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Summary shown on the "my" page.
 */
public class DMy implements Serializable {

    @Expose
    private String nickname;
    @Expose
    private String username;
    @Expose
    private float money;//余额
    @Expose
    private String head;
    @Expose
    private String pname;
    @Expose
    private String oname;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public float getMoney() {
        return money;
    }

    public String getHead() {
        return head;
    }

    public String getPname() {
        return pname;
    }

    public String getOname() {
        return oname;
    }
}
