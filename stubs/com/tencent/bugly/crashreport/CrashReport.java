// Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport). The real SDK uploads crashes to
// Bugly's servers from its init, which no machine here may reach. This one keeps the app id and
// debug flag and reports nothing; crashes take the normal uncaught-exception path.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private static String sAppId;
    private static boolean sDebug;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        sAppId = appId;
        sDebug = isDebug;
    }

    /** The app id given to initCrashReport, or null before it. */
    public static String getAppID() {
        return sAppId;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
