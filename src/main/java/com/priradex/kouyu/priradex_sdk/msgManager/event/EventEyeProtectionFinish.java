package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Posted when the eye-protection timer runs out.
 */
public class EventEyeProtectionFinish {
}
