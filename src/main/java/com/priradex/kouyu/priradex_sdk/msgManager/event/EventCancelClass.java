package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Posted when the student closes the lesson-cancelled dialog; the class screen then exits.
 */
public class EventCancelClass {
}
