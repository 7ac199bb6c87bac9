package com.welreren.prison.util;

public class JsonStatus {

    /**
     * The event has been successful.
     * 400 Bad Request	provided request data is wrong 传递的数据有误
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_BAD_REQUEST = 400;

    /**
     * Separate from STATUS_SUCCESS, so a check for 200 alone will not match 201.
     */
    public static final int STATUS_SUCCESS_CREATE = 201;

}
