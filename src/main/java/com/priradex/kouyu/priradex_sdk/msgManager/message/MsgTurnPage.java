package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "turn_page": {"data":{"page":n}}, the 0-based courseware page the teacher is on.
 */
public class MsgTurnPage extends MsgHead {
    public Data data = new Data();

    public static class Data {
        public int page;
    }
}
