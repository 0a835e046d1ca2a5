package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * The account was logged in elsewhere; code says why (103: the messaging session was taken over).
 */
public class EventLogout {
    public int code;

    public EventLogout(int code) {
        this.code = code;
    }
}
