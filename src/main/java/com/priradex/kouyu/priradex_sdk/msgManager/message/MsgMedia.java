package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "class_media": {"data":{"type":1,"page":0,"pos":0}}. type is 1 play, 2 pause, 3 stop,
 * 4 seek; page is the courseware index whose first media is meant; pos is the seek position in ms.
 */
public class MsgMedia extends MsgHead {
    public Data data = new Data();

    public static class Data {
        public int type;
        public int page;
        public long pos;
    }
}
