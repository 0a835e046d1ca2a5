package com.priradex.kouyu.priradex_sdk.util;

import android.text.TextUtils;

import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：服务器时间文字与秒数的转换和显示格式。
 * Date texts are read in the device time zone.
 */
public class DateUtil {
    private static final String TAG = "DateUtil";

    /**
     * Formats a date text from the server may have, longest first, because a shorter pattern also
     * accepts a longer text and drops the rest. For example "2024-05-20 14:30:00".
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd",
    };

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 当前时间，单位秒。
     */
    public static String getNowTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 当前时间，用在文件名里，例如 "20240520_143000"。
     */
    public static String getCurrentDetailDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * 媒体时长，格式 HH:mm:ss；例如 75000 毫秒为 "00:01:15"。Negative values show as zero.
     */
    public static String mediaDuration(int millis) {
        long seconds = Math.max(0, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 开课时间文字转成秒，例如 "2024-05-20 14:30:00" 转为那一刻的秒数。
     * Text that cannot be read gives "0", so the caller's time check lets the class request go to
     * the server, which decides.
     */
    public static String dateToSeconds(String dateText) {
        Date date = parse(dateText);
        if (date == null) {
            LogUtil.e(TAG, "dateToSeconds cannot read time: " + dateText);
            return "0";
        }
        return String.valueOf(date.getTime() / 1000);
    }

    /**
     * 课时记录的日期，例如 "2024-05-20 14:30"；读不出的文字原样返回。
     */
    public static String lessonDate(String dateText) {
        Date date = parse(dateText);
        if (date == null) {
            return dateText == null ? "" : dateText;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /**
     * 课时记录的星期，例如 "周一"；读不出时为空。
     */
    public static String weekDay(String dateText) {
        Date date = parse(dateText);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * Reads a date text, or a number of epoch seconds (or milliseconds, when it has more than 11
     * digits). Returns null for empty or unknown text.
     */
    private static Date parse(String dateText) {
        if (TextUtils.isEmpty(dateText)) {
            return null;
        }
        String text = dateText.trim();
        if (text.matches("\\d{1,15}")) {
            long value = Long.parseLong(text);
            return new Date(text.length() > 11 ? value : value * 1000);
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
