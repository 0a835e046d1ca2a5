package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.NormalMsg;

/**
 * The teacher switched the class to practice mode.
 */
public class EventNorml {
    public NormalMsg normalMsg;

    public EventNorml(NormalMsg normalMsg) {
        this.normalMsg = normalMsg;
    }
}
