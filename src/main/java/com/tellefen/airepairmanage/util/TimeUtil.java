/*
 * Formats the current time, or a time shifted by some minutes, using SimpleDateFormat with a
 * Chinese locale.
 */
package com.tellefen.airepairmanage.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 当前时间加上minutes分钟，格式yyyy-MM-dd HH:mm
     */
    public static String getTime(int minutes) {
        Calendar calendar = Calendar.getInstance();
        // A negative value moves back in time. Calendar carries across hours and days, so 30
        // minutes after 23:45 becomes 00:15 the next day.
        calendar.add(Calendar.MINUTE, minutes);
        // A new formatter is created on each call, so calls never share one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 当前时间按pattern格式化
     */
    public static String getTime(String pattern) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
