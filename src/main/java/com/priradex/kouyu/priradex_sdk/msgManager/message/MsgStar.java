package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "like": {"data":{"uid":n}}, the teacher's like for student uid.
 */
public class MsgStar extends MsgHead {
    public Data data = new Data();

    public static class Data {
        public int uid;
    }
}
