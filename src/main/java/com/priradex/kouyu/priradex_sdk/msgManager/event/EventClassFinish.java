package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Posted when the in-class end countdown runs out.
 */
public class EventClassFinish {
}
