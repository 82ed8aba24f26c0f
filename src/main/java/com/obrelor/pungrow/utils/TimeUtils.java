/*
 * Formats a millisecond value with a SimpleDateFormat pattern, and treats the "mm:ss" pattern as a
 * duration.
 */
package com.obrelor.pungrow.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * 时长: 分:秒
     */
    public static final String MUNITES_FORMAT_DATE = "mm:ss";
    /**
     * 日期: 月-日
     */
    public static final String MONTH_FORMAT_DATE = "MM月dd日";

    public static String getTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // 时长不受时区影响
        if (MUNITES_FORMAT_DATE.equals(pattern)) {
            // In GMT, 95000 ms gives 01:35. Hours are not in the pattern, so 3725000 ms wraps to
            // 02:05.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return format.format(new Date(millis));
    }
}
