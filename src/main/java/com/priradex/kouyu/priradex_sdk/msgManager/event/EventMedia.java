package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgMedia;

/**
 * The teacher's class_media command for courseware audio or video.
 */
public class EventMedia {
    public MsgMedia data;

    public EventMedia(MsgMedia data) {
        this.data = data;
    }
}
