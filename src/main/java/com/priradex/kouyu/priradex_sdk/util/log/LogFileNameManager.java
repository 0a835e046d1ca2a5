/*
 * Keeps the current file names of several log outputs in one process-wide instance, each under its
 * own fixed key in a concurrent map, so one thread can set a name while another reads it. Each
 * getter returns null until its matching setter has run.
 */
package com.priradex.kouyu.priradex_sdk.util.log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志文件名管理类
 */
public class LogFileNameManager {

    private final ConcurrentHashMap<String, String> mMap = new ConcurrentHashMap<>();

    private LogFileNameManager() {
    }

    public static LogFileNameManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class Singleton {
        private static final LogFileNameManager INSTANCE = new LogFileNameManager();
    }

    /**
     * 获取当前app.log文件的文件名
     *
     * @return 之前设置的文件名
     */
    public String getAppFileName() {
        return mMap.get("AppFileName");
    }

    public void setAppFileName(String fileName) {
        // ConcurrentHashMap rejects null values, so passing null here throws NullPointerException;
        // the same holds for every setter in this class.
        mMap.put("AppFileName", fileName);
    }

    private static final String AGORA_FILE_NAME_KEY = "AograFileName";

    public void setAgoraFileName(String fileName) {
        mMap.put(AGORA_FILE_NAME_KEY, fileName);
    }

    public String getAgoraFileName() {
        return mMap.get(AGORA_FILE_NAME_KEY);
    }

    private static final String APP_EVENT_FILE_NAME_KEY = "appEventFileName";

    public void setAppEventFileName(String fileName) {
        mMap.put(APP_EVENT_FILE_NAME_KEY, fileName);
    }

    public String getAppEventFileName() {
        return mMap.get(APP_EVENT_FILE_NAME_KEY);
    }

    private static final String VOLUME_LOG_FILE_NAME_KEY = "volume_log";

    public void setVolumeLogFileName(String fileName) {
        mMap.put(VOLUME_LOG_FILE_NAME_KEY, fileName);
    }

    public String getVolumeLogFileName() {
        return mMap.get(VOLUME_LOG_FILE_NAME_KEY);
    }
}
