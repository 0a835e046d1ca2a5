/*
 * Carries the new connectivity state as one flag: true when connected, false when not.
 */
package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * The device's network connectivity changed.
 */
public class EventNetChanged {
    public boolean isNetworkConnected;

    public EventNetChanged(boolean isNetworkConnected) {
        this.isNetworkConnected = isNetworkConnected;
    }
}
