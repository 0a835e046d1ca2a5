package com.priradex.kouyu.priradex_sdk.util;

import android.content.Context;

import com.priradex.kouyu.priradex_sdk.MyApplication;

import java.io.File;

/**
 * 设备目录：缓存目录和日志目录。
 * DirectoryConfig reads these when it loads, so they work before init too: the context from init
 * is used when there is one, else the SDK context from MyApplication.
 */
public class DeviceUtil {

    private static Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context context() {
        Context context = sContext != null ? sContext : MyApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("DeviceUtil used before the SDK context was set");
        }
        return context;
    }

    /**
     * 外部存储上的应用缓存目录；没有外部存储时用内部缓存目录。
     */
    public static File getExternalePrimaryCacheFile() {
        Context context = context();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 应用缓存目录的路径，下载目录放在它下面。
     */
    public static String getExternalAppCachePath() {
        return getExternalePrimaryCacheFile().getAbsolutePath();
    }

    /**
     * 日志的根目录：外部存储上的应用文件目录，系统清理缓存时不会删掉未上传的日志；
     * 没有外部存储时用内部文件目录。
     */
    public static File getExternalLogCacheFile() {
        Context context = context();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
