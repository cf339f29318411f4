/*
 * Static helpers for millisecond timestamps, Date and Calendar values. They cover formatting and
 * parsing in the default time zone, weekday names, month and Sunday-to-Saturday week boundaries,
 * same-day tests and one-week shifts. Each formatter is created fresh for each call rather than
 * shared.
 */
package com.talretix.lexuelibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关工具
 */
public class DateUtil {

    /**
     * Both weekday arrays are indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday;
     * getWeekdayName reads FULL_WEEKDAYS that way.
     */
    public static String[] SHORT_WEEKDAYS = new String[] {
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"
    };

    public static String[] FULL_WEEKDAYS = new String[] {
            "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };

    /**
     * 字符串转成毫秒
     * @param datestr
     */
    public static long parseToMillis(String datestr) {
        // date starts as the current time, so unparsable text yields now instead of throwing. A
        // parsed date is midnight at the start of that day in the default time zone.
        SimpleDateFormat format = getDayFormat();
        Date date = new Date();
        try {
            date = format.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 毫秒转成HH:mm
     * @param timestamp
     */
    public static String formatHourMinute(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // format(Object) accepts the long boxed as a Number and treats it as epoch milliseconds.
        return sdf.format(timestamp);
    }

    /**
     * 根据date取得星期名称
     * @param date Date
     */
    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek >= 1 && dayOfWeek <= 7) {
            return FULL_WEEKDAYS[dayOfWeek - 1];
        }
        return null;
    }

    //创建yyyy-MM-dd格式的SimpleDateFormat
    private static SimpleDateFormat getDayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 是否是同一天
     * @param calendar1
     * @param calendar2
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Compares the fields in each calendar's own time zone and ignores the time of day.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 毫秒转成日期
     */
    public static String formatDate(long timestamp) {
        SimpleDateFormat sdf = getDayFormat();
        return sdf.format(timestamp);
    }

    /**
     * 获得date指定月的第一天
     */
    public static Calendar getFirstDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only the day field changes, so the time of day from date is kept.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    public static String formatDotDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(timestamp));
    }

    /**
     * 获得date指定月的最后一天
     */
    public static Calendar getLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the real length of the month, for example 29 for February of a
        // leap year or 30 for April.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar;
    }

    /**
     * 获得date指定周的第一天
     */
    public static Calendar getFirstDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        // With Sunday as the week start, setting DAY_OF_WEEK to 1 moves to the Sunday of the
        // Sunday-to-Saturday week holding date, keeping the time of day. getLastDayOfWeek uses 7
        // to reach the Saturday of that week.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        return calendar;
    }

    /**
     * 获得date指定周的最后一天
     */
    public static Calendar getLastDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, 7);
        return calendar;
    }


    public static boolean isToday(Date date){
        Calendar now= Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Compares year and day-of-year. isTomorrow compares against the next calendar day, so it
        // also works across a year end.
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0;
    }

    public static boolean isTomorrow(Date date){
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Adding a day before comparing rolls over month and year ends, so on the last day of a
        // year the first day of the next year counts as tomorrow.
        now.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(calendar, now);
    }



    public static Date getPreviousWeek(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // Adding to WEEK_OF_MONTH shifts the date by seven days and carries into neighbouring
        // months and years as needed.
        calendar.add(Calendar.WEEK_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static Date getNextWeek(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.add(Calendar.WEEK_OF_MONTH, 1);
        return calendar.getTime();
    }
}
