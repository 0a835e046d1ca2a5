/*
 * Compares two dotted version texts part by part as numbers, treating missing parts as zero, and
 * gives -1, 0 or 1 for the first against the second.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.text.TextUtils;

/**
 * 版本号比较。
 */
public class CompareUtil {

    /**
     * 按点分隔的数字逐段比较，例如 "1.2.2" 低于 "1.10.0"，"1.2" 等于 "1.2.0"。
     * A part's leading digits count and anything after them is ignored ("2-beta" is 2).
     *
     * @return -1 当前版本较低（没有当前版本也算较低），0 相同，1 当前版本较高
     */
    public static int compareVersion(String current, String latest) {
        if (TextUtils.isEmpty(current)) {
            return -1;
        }
        if (TextUtils.isEmpty(latest)) {
            return 1;
        }
        String[] currentParts = current.trim().split("\\.");
        String[] latestParts = latest.trim().split("\\.");
        int length = Math.max(currentParts.length, latestParts.length);
        for (int i = 0; i < length; i++) {
            // A missing part counts as 0: for "1.2" against "1.2.0", step i=2 compares a=0 with
            // b=0, so the result is 0.
            long a = i < currentParts.length ? number(currentParts[i]) : 0;
            long b = i < latestParts.length ? number(latestParts[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        long value = 0;
        // At most 18 digits are read, which keeps value below Long.MAX_VALUE; a part that starts
        // with no digit, such as "beta", reads as 0.
        for (int i = 0; i < part.length() && i < 18; i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
