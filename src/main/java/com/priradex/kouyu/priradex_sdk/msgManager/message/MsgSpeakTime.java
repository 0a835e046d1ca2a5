package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "speaking_time": {"data":{"time":ms}}, the sender's total speaking time in this class.
 */
public class MsgSpeakTime extends MsgHead {
    public static final String TYPE = "speaking_time";

    public Data data = new Data();

    public static class Data {
        public int time;
    }
}
