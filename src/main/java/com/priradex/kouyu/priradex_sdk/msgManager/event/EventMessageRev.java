/*
 * Carries a received chat message as is; its text is msgChatText.data.text, and data has no
 * default value.
 */
package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgChatText;

/**
 * A chat text message was received.
 */
public class EventMessageRev {
    public MsgChatText msgChatText;

    public EventMessageRev(MsgChatText msgChatText) {
        this.msgChatText = msgChatText;
    }
}
