package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * Header every class message carries: sender is the sending user's id, type selects the handler
 * in DealMsgManager, and uuid lets the copy that arrives over the second channel be dropped.
 */
public class MsgHead {
    public String sender;
    public String type;
    public String uuid;
}
