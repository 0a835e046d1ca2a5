package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "TYPE_MESSAGE_ME": a chat text, {"data":{"text":"..."}}.
 */
public class MsgChatText extends MsgHead {
    public Data data;

    public static class Data {
        public String text;
    }
}
