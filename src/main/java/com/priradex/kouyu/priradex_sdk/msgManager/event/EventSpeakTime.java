package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgSpeakTime;

/**
 * A speaking_time message from another member of the class.
 */
public class EventSpeakTime {
    public MsgSpeakTime msgSpeakTime;

    public EventSpeakTime(MsgSpeakTime msgSpeakTime) {
        this.msgSpeakTime = msgSpeakTime;
    }
}
