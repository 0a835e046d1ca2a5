package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Posted when a user's stream joins the class channel; uid is that user's id.
 */
public class EventAwardsJoin {
    public int uid;

    public EventAwardsJoin(int uid) {
        this.uid = uid;
    }
}
