/*
 * Carries the parsed finish_class message as is, so a handler reads msgExitClass.data.finishClass
 * from the event.
 */
package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgExitClass;

/**
 * The teacher's finish_class message.
 */
public class EventExitClass {
    public MsgExitClass msgExitClass;

    public EventExitClass(MsgExitClass msgExitClass) {
        this.msgExitClass = msgExitClass;
    }
}
