package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * Built locally, never sent: asks MessageAction to wipe the drawing on page data.pageNum.
 */
public class MsgErasureME extends MsgHead {
    public Data data = new Data();

    public MsgErasureME() {
        type = "erasure_me";
    }

    public static class Data {
        public int pageNum;
    }
}
