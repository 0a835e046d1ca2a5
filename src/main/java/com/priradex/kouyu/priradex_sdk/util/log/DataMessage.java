/*
 * A data-event record stamped on creation with the time, device model and OS release, which
 * LogUtil writes as one json line; the caller fills the other fields.
 */
package com.priradex.kouyu.priradex_sdk.util.log;

import android.os.Build;

/**
 * desc: 数据事件，由LogUtil用Gson序列化为一行json写入数据事件日志。
 * Null fields are left out of the json.
 */
public class DataMessage {
    /**
     * 事件名，例如 "agora_rtc_error"
     */
    public String event;
    /**
     * 事件发生的时间，毫秒
     */
    public long time;
    public String uid;
    public String source;
    public String appVersion;
    public String model;
    public String osVersion;
    /**
     * 课堂id或音视频频道
     */
    public String channel;
    /**
     * 错误码
     */
    public Integer code;

    /**
     * time is set here, so it marks when the event object was made, not when it is written.
     */
    public DataMessage(String event) {
        this.event = event;
        this.time = System.currentTimeMillis();
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
    }

    @Override
    public String toString() {
        return String.format("DataMessage{event='%s', time=%s, uid='%s', channel='%s', code=%s}",
                event, time, uid, channel, code);
    }
}
