/*
 * Static time helpers: float unit conversions from milliseconds, formatting of epoch milliseconds
 * with SimpleDateFormat patterns, day comparisons in the device's default time zone, and a
 * clock-style duration string. Each method builds its own Calendar or SimpleDateFormat per call,
 * so no formatter is shared between threads.
 */
package com.renrafen.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间操作相关的工具类
 */
public class TimeUtil {

    // 禁止调用该Util的构造函数
    private TimeUtil() {
    }

    /**
     * 毫秒转化为天
     */
    public static float milliseconds2Day(long milliseconds) {
        // Derived from hours, so 86,400,000 ms gives 24 hours and then 1.0 day; float precision
        // limits accuracy for very large inputs.
        return milliseconds2Hour(milliseconds) / 24F;
    }

    /**
     * 毫秒转化成星期
     *
     * @param milliseconds
     * @return
     */
    public static float milliseconds2Week(long milliseconds) {
        return milliseconds2Day(milliseconds) / 7F;
    }

    /**
     * 毫秒转化为小时
     */
    public static float milliseconds2Hour(long milliseconds) {
        // The long is widened to float before dividing; 7,200,000 ms becomes 7200 s and then 2.0
        // hours.
        return ((milliseconds * 1.0f / 1000) / 3600);
    }

    /**
     * 毫秒转化为分钟
     */
    public static float milliseconds2Minutes(long milliseconds) {
        return ((milliseconds * 1.0f / 1000) / 60);
    }

    public static String getDateStrNow(String pattern) {
        // The formatter is built without an explicit locale, so SimpleDateFormat uses the default
        // format locale; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static long getTodayZeroClock() {
        // Start of the current day in the default time zone: the calendar keeps today's date and
        // zeroes every time field below the day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 将毫秒时间转换为对应的时间字符串
     *
     * @param pattern
     * @param time
     * @return
     */
    public static String getDateStr(String pattern, long time) {
        Date date = new Date(time);

        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    public static String getSimpleDateStr(long time) {
        String pattern = "MM-dd HH:mm:ss";
        return getDateStr(pattern, time);
    }

    // 判断是否是同一天
    public static boolean isTheSameDay(long time1, long time2) {
        // Two instants count as the same day when both YEAR and DAY_OF_YEAR match in the default
        // time zone; DAY_OF_YEAR alone would also match the same date in different years.
        boolean isTheSameDay = false;
        Calendar scalendar = Calendar.getInstance();
        Calendar ncalendar = Calendar.getInstance();
        scalendar.setTime(new Date(time1));
        ncalendar.setTime(new Date(time2));
        int syear = scalendar.get(Calendar.YEAR);
        int sday = scalendar.get(Calendar.DAY_OF_YEAR);
        int nyear = ncalendar.get(Calendar.YEAR);
        int nday = ncalendar.get(Calendar.DAY_OF_YEAR);
        if (syear == nyear && sday == nday) {
            isTheSameDay = true;
        }
        return isTheSameDay;
    }

    public static boolean isToday(long timeMills) {
        return DateUtils.isToday(timeMills);
    }

    public static boolean isYesterday(long timeMillis) {
        // Shifting the instant forward one day turns the question into whether that later instant
        // is today.
        return DateUtils.isToday(timeMillis + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * 将指定的时间格式进行转换
     *
     * @param milliseconds
     * @param format
     * @return
     */
    public static String getDateFormatStr(long milliseconds, String format) {
        return new SimpleDateFormat(format).format(new Date(milliseconds));
    }

    /**
     * 将秒数转换为时间字符串/xx:xx:xx
     *
     * @param second 单位/秒
     * @return
     */
    public static String convertSecondsToTime(long second) {
        // Zero and negative inputs return "00:00" rather than a negative clock.
        if (second <= 0) {
            return "00:00";
        }

        StringBuilder time = new StringBuilder();

        // Under an hour the result is mm:ss; for example, 125 s gives minute 2 and second 5, so
        // the result is "02:05".
        int minute = (int) (second / 60);
        if (minute < 60) {
            second = (int) second % 60;
            time.append(TimeUtil.unitFormat(minute));
            time.append(":");
            time.append(TimeUtil.unitFormat((int) second));
        } else {
            int hour = minute / 60;
            // Durations of 100 hours or more are capped: 360,000 s is 6000 minutes and hour 100,
            // which returns "99:59:59".
            if (hour > 99) {
                time.append("99:59:59");
                return time.toString();
            }
            minute = minute % 60;
            // Subtracting whole hours and minutes leaves the seconds: 3725 s gives hour 1, minute
            // 2 and 3725 - 3600 - 120 = 5, so the result is "01:02:05".
            second = second - hour * 3600 - minute * 60;
            time.append(TimeUtil.unitFormat(hour));
            time.append(":");
            time.append(TimeUtil.unitFormat(minute));
            time.append(":");
            time.append(TimeUtil.unitFormat((int) second));
        }
        return time.toString();
    }

    /**
     * 将毫秒数转换成指定格式的时间
     *
     * @param milliseconds
     * @param format
     * @return
     */
    public static String convertSecondsToFormat(long milliseconds, String format) {
        // The argument is epoch milliseconds; a null or empty pattern returns an empty string
        // instead of formatting.
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(date);
    }

    private static String unitFormat(int i) {
        String retStr;
        // Pads 0 to 9 to two digits, so 7 becomes "07"; values of 10 or more and negative values
        // are printed as they are.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
