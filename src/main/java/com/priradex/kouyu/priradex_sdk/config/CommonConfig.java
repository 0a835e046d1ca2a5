/*
 * Session-wide static flags, plus NetworkQuality, an annotation type used only as a holder of int
 * codes running from 0 (NICE) to 3 (AWFUL).
 */
package com.priradex.kouyu.priradex_sdk.config;

public class CommonConfig {
    public static boolean isShowWithoutWifiDialog = false;   //当前会话显示5G流量提示框
    public static boolean isWithoutWifiDownload = false;    //当前会话允许5G下载

    public @interface NetworkQuality {
        int NICE = 0;
        /**
         * good network
         */
        int NORMAL = 1;
        /**
         * poor network
         */
        int BAD = 2;
        /**
         * worst
         */
        int AWFUL = 3;
    }
}
