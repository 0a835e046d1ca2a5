package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "paint_clear": {"data":{"page":n}} clears the teacher's drawing on courseware page n;
 * without data or page it clears the page the student is looking at.
 */
public class MsgWhiteboardErasure extends MsgHead {
    public Data data;

    public static class Data {
        public Integer page;
    }
}
