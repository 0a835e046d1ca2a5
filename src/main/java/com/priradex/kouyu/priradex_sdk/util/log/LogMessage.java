/*
 * Carries one queued log entry to the file-writing consumer; logType selects which fields are
 * filled.
 */
package com.priradex.kouyu.priradex_sdk.util.log;

/**
 * desc:serialize model of log message.
 */

public class LogMessage {
    /**
     * 0 logType 下
     *      level:等级
     *      tag:标签
     *      message:主要信息
     *      threadName
     *      time:写日志当前time
     *
     * 1 logType 下
     *      message 为数据事件消息（json）
     *
     * 2 logType 下
     *      message 为音量日志
     */
    public int logType;
    public String level;
    public String tag;
    public String message;
    public String threadName;
    public long time;

    /**
     * Used for types 1 and 2: level, tag and threadName stay null and time stays 0.
     */
    public LogMessage(int logType, String message) {
        this.logType = logType;
        this.message = message;
    }

    public LogMessage(String level, String tag, String message, String threadName, long time) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.threadName = threadName;
        this.time = time;

        // Type 0 marks a leveled text entry.
        logType = 0;
    }

    @Override
    public String toString() {
        // logType is not printed, so a type 1 or 2 entry shows null level, tag and threadName with
        // time=0.
        return String.format(
                "LogMessage{level='%s', tag='%s', message='%s', threadName='%s', time=%s}",
                level, tag, message, threadName, time);
    }
}
