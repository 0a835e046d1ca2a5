/*
 * Callback that receives a text message when joining a live channel fails.
 */
package com.priradex.kouyu.priradex_sdk.ui.Rtc;

public interface JoinChannelFailListener {
    public void joinChannelFail(String message);
}
