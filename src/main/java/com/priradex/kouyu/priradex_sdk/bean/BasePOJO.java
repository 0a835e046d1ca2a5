/*
 * Status fields shared by replies: isSuccess accepts code 200 or 0, isExpired means 401, and
 * getErrorMsg returns an empty string rather than null.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class BasePOJO {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return message == null ? "" : message;
    }

    public boolean isSuccess() {
        return code == 200 || code == 0;
    }

    public boolean isExpired() {
        return code == 401;
    }
}
