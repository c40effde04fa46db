package com.garsarel.yanxue.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeUtils {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Parses src with pattern. Returns null for null or empty text and for text that does not
     * match (no lenient roll-over such as month 13). Text after the matched part is ignored, so
     * "2018-05-01 09:00:00.123" parses with "yyyy-MM-dd HH:mm:ss".
     */
    public static Date getTime(String src, String pattern) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(src);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats date with pattern; null for a null date, so callers can fall back to the raw text.
     */
    public static String getTime(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The formatted date followed by the weekday, e.g. "2018.05.01 09:00 周二"; null for a null
     * date.
     */
    public static String getTimeAndWeek(Date date, String pattern) {
        String time = getTime(date, pattern);
        if (time == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return time + " " + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
