package com.galmera.google.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The current time as "yyyy-MM-dd HH:mm:ss", in Beijing time or in the device's time zone.
 */
public class TimeZoneUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getBeijingTime() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date());
    }

    public static String getLocalTime() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }
}
