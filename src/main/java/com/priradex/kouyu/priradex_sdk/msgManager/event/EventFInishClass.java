package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Posted when the end-of-class dialogs close: 1 from the star dialog, 2 from the activity list.
 */
public class EventFInishClass {
    public int type;

    public EventFInishClass(int type) {
        this.type = type;
    }
}
