package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

/**
 * A failed request as ApiCallback reports it. Also read by Gson from an HTTP error body, so it is a
 * plain bean with BasePOJO's keys, not a Throwable.
 */
@Keep
public class ApiException {
    private int code;
    private String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Never null; a missing message becomes an empty string.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }
}
