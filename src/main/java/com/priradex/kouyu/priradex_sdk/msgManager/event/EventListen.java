package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.ListenMsg;

/**
 * The teacher switched the class to listening mode.
 */
public class EventListen {
    public ListenMsg listenMsg;

    public EventListen(ListenMsg listenMsg) {
        this.listenMsg = listenMsg;
    }
}
