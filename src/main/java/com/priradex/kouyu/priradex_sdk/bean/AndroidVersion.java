/*
 * Process-wide static update info: the two flags start false, and the strings stay null until
 * assigned.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class AndroidVersion {
    public static String latest_version;
    public static boolean can_update = false;
    public static boolean force_update = false;
    public static String url;
    public static String update_info;
}
