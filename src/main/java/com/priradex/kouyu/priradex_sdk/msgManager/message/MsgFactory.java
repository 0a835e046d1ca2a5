package com.priradex.kouyu.priradex_sdk.msgManager.message;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * Builds the JSON of the messages the student sends to the class. Each carries the student's id
 * as sender and a fresh uuid, so the receiver can drop the copy that arrives over the second
 * channel.
 */
public class MsgFactory {
    public static final String TYPE_FUNCTION = "function";

    private static MsgFactory instance;
    private final Gson gson = new Gson();

    private MsgFactory() {
    }

    public static synchronized MsgFactory getInstance() {
        if (instance == null) {
            instance = new MsgFactory();
        }
        return instance;
    }

    /**
     * type "function": tells the teacher this client shows the whiteboard and plays courseware
     * audio and video, {"data":{"whiteboard":true,"media":true}}.
     */
    public String functionMsg() {
        FunctionMsg msg = new FunctionMsg();
        fillHead(msg, TYPE_FUNCTION);
        msg.data.whiteboard = true;
        msg.data.media = true;
        return gson.toJson(msg);
    }

    /**
     * type "speaking_time": the student's total speaking time in this class in ms,
     * {"data":{"time":totalTimeMs}}.
     */
    public String speakTimeMsg(int totalTimeMs) {
        MsgSpeakTime msg = new MsgSpeakTime();
        fillHead(msg, MsgSpeakTime.TYPE);
        msg.data.time = totalTimeMs;
        return gson.toJson(msg);
    }

    private void fillHead(MsgHead head, String type) {
        head.sender = UserProfileManger.getInstance().getId();
        head.type = type;
        head.uuid = UUID.randomUUID().toString();
    }

    static class FunctionMsg extends MsgHead {
        Data data = new Data();

        static class Data {
            boolean whiteboard;
            boolean media;
        }
    }
}
