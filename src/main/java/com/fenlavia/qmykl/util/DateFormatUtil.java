/*
 * Formats epoch milliseconds as date text in the device's default time zone, using a fixed or
 * caller-given SimpleDateFormat pattern under Locale.CHINA. Each call builds its own formatter, so
 * no formatter state is shared.
 */
package com.fenlavia.qmykl.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String formatDateTime(long milliseconds)
    {
        final String format = "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(milliseconds));
    }

    public static String formatDateWithPattern(long milliseconds, String format)
    {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(milliseconds));
    }

    public static String formatDateOnly(long milliseconds)
    {
        final String format = "yyyy-MM-dd";
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(milliseconds));
    }

}
