package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Stream type of the class: 0 clear, 1 switched to textbook mode.
 */
public class EventClassType {
    public int ClassType;

    public EventClassType(int classType) {
        this.ClassType = classType;
    }
}
