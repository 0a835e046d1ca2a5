package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "finish_class": {"data":{"finishClass":true}} when the teacher ends the class.
 */
public class MsgExitClass extends MsgHead {
    public Data data = new Data();

    public static class Data {
        public boolean finishClass;
    }
}
