package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Posted after a new avatar is uploaded; avatar is its URL.
 */
public class EventAvatarInfo {
    public String avatar;

    public EventAvatarInfo(String avatar) {
        this.avatar = avatar;
    }
}
