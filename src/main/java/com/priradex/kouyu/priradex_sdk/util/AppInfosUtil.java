/*
 * Reads the app's package and version name once in init and keeps them in static fields, so later
 * code such as the logs can get the version without a Context.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 应用信息：在启动时读取一次版本信息，供日志使用。
 */
public class AppInfosUtil {
    private static final String TAG = "AppInfosUtil";

    private static String sPackageName;
    private static String sVersionName;

    /**
     * Reads the package name and version name of the running app. Before this runs the getter
     * returns null.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        sPackageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(sPackageName, 0);
            sVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info not found: " + sPackageName);
        }
    }

    public static String getVersionName() {
        return sVersionName;
    }
}
