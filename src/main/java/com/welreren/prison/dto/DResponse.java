/*
 * Shared read-only reply. AddTimeActivity treats an id of "0" from an order request as fully paid,
 * so no WeChat Pay step is needed.
 */
package com.welreren.prison.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Common reply of the backend; for an upload, message holds the stored file's URL.
 */
public class DResponse implements Serializable {

    @Expose
    private String id;
    @Expose
    private String message;
    @Expose
    private String authToken;//登录、注册、修改密码后返回

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthToken() {
        return authToken;
    }
}
