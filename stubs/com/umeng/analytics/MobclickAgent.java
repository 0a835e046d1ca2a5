// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics). The served Umeng SDK fails JVM
// bytecode verification, and analytics would go to Umeng's servers, which no machine here may
// reach. It keeps the two settings the app makes and sends nothing.
package com.umeng.analytics;

public final class MobclickAgent {

    private static boolean sCatchUncaughtExceptions = true;
    private static boolean sDebugMode;

    private MobclickAgent() {
    }

    /** Whether crashes would be reported as analytics errors (kept; nothing is reported here). */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        sCatchUncaughtExceptions = enabled;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static boolean isCatchUncaughtExceptions() {
        return sCatchUncaughtExceptions;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }
}
