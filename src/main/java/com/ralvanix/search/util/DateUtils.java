/*
 * Formats and parses dates with SimpleDateFormat patterns, creating a new formatter on every call,
 * and builds relative labels against the current time. formatFriendly takes a timestamp in
 * seconds, while format, format12Time, format24Time and the getYear-style helpers use
 * milliseconds. Callers must therefore pass the unit each method expects. The pattern constants
 * name the layouts these helpers use.
 */
package com.ralvanix.search.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String DF_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DF_HH_MM = "HH:mm";
    public static final String DF_HH_MM_SS = "HH:mm:ss";
    public static final String DF_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses hh, the 12-hour clock, with no AM/PM marker, so 03:00 and 15:00 print the same.
     */
    public static final String DF_YYYY_MM_DD_h_MM_SS = "yyyy-MM-dd hh:mm:ss";

    private static final long minute = 60 * 1000;// 1分钟

    private static final long hour = 60 * 60 * 1000;// 1小时

    private static final long day = 24 * 60 * 60 * 1000;// 1天

    private static final long month = 31 * day;// 月

    private static final long year = 12 * month;// 年

    /**
     * 1小时内：显示分钟前  如  51分钟前
     * 1小时-12小时：显示X小时前 如 12小时前
     * 12小时以上：今天 HH:mm，昨天、前天等
     * 今年外：年 如2011-05-06
     *
     * @param time 秒级时间戳
     */
    public static String formatFriendly(long time) {
        // The argument is in seconds; a millisecond value passed here would be scaled a thousand
        // times too far.
        Date date = new Date(time * 1000);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH);
        int nowWeek = c.get(Calendar.WEEK_OF_MONTH);
        int nowDay = c.get(Calendar.DAY_OF_WEEK);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);

        int targetYear = c2.get(Calendar.YEAR);
        int targetMonth = c2.get(Calendar.MONTH);
        int targetWeek = c2.get(Calendar.WEEK_OF_MONTH);
        int targetDay = c2.get(Calendar.DAY_OF_WEEK);
        int targetHour = c2.get(Calendar.HOUR_OF_DAY);
        int targetMinute = c2.get(Calendar.MINUTE);

        // Checks run from the largest unit down, and each applies only when every larger unit
        // matched. A different year gives yyyy-MM-dd; a different month or week of the month gives
        // MM-dd.
        if (nowYear - targetYear != 0) {
            return new SimpleDateFormat(DF_YYYY_MM_DD).format(date);
        } else if (nowMonth - targetMonth != 0) {
            return new SimpleDateFormat("MM-dd").format(date);
        } else if (nowWeek - targetWeek != 0) {
            return new SimpleDateFormat("MM-dd").format(date);
        } else if (nowDay - targetDay != 0) {
            if (nowDay - targetDay == 1) {
                return "昨天" + DateUtils.format(date, DF_HH_MM);
            } else if (nowDay - targetDay == 2) {
                return "前天" + DateUtils.format(date, DF_HH_MM);
            } else {
                return new SimpleDateFormat("MM-dd").format(date);
            }
        } else if (nowHour - targetHour != 0) {
            // On the same day, the hour fields are subtracted rather than the elapsed time, so at
            // 15:05 a target of 13:55 gives 2小时前. A gap over 12 hours, or a target later in the
            // day, prints 今天 HH:mm.
            if (nowHour - targetHour >= 1 && nowHour - targetHour <= 12) {
                return (nowHour - targetHour) + "小时前";
            } else {
                return new SimpleDateFormat("今天 HH:mm").format(date);
            }
        } else if ((nowMinute - targetMinute) < 1) {
            return "刚刚";
        } else {
            return (nowMinute - targetMinute) + "分钟前";
        }
    }

    /**
     * 得到当前的时间
     *
     * @return 当前时间的毫秒数
     */
    public static long getCurrentTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String format12Time(long time) {
        return format(time, DF_YYYY_MM_DD_h_MM_SS);
    }

    public static String format24Time(long time) {
        return format(time, DF_YYYY_MM_DD_HH_MM_SS);
    }

    public static Date getThisTime() {
        return new Date();

    }

    /**
     * formater is any SimpleDateFormat pattern; with DF_HH_MM the result looks like 15:05.
     */
    public static String getThisTime(String formater) {
        return format(getCurrentTime(), formater);

    }

    /**
     * 功能描述：日期解析，失败时返回null
     */
    public static Date parseDate(String strDate, String format) {
        // 注意format的格式要与日期String的格式相匹配
        DateFormat sdf = new SimpleDateFormat(format);
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
            // over instead of failing.
            return sdf.parse(strDate);
        } catch (ParseException e) {

        }
        return null;
    }

    public static boolean compareDate(Date t1, Date t2) {
        boolean flag = false;
        try {
            // The fixed-width pattern makes string order match time order for four-digit years.
            // The result is therefore t1 <= t2 to the second, and any exception while formatting
            // yields false.
            String str1 = format(t1, DF_YYYY_MM_DD_HH_MM_SS);
            String str2 = format(t2, DF_YYYY_MM_DD_HH_MM_SS);
            if (str1.compareTo(str2) <= 0) {
                return true;
            } else {
                return flag;
            }
        } catch (Exception e) {
            System.out.println("比较失败，原因：" + e.getMessage());
        }
        return flag;
    }

    /**
     * 【描述】获取当前时间加上指定偏移量后的时间字符串，format为null时使用默认格式
     */
    public static String getTimePoint(int year1, int month1, int day1, int hour1, int minute1, int second1, String format) {
        Calendar cal = Calendar.getInstance();
        // Offsets are applied one after another, largest unit first, so a month end is clamped
        // before days are added. For example, January 31 plus one month and one day gives March 1
        // in a non-leap year. Negative values move backwards.
        cal.add(Calendar.YEAR, year1);
        cal.add(Calendar.MONTH, month1);
        cal.add(Calendar.DATE, day1);
        cal.add(Calendar.HOUR_OF_DAY, hour1);
        cal.add(Calendar.MINUTE, minute1);
        cal.add(Calendar.SECOND, second1);
        if (format == null) {
            return format(cal.getTimeInMillis(), DF_YYYY_MM_DD_HH_MM_SS);
        } else {
            return format(cal.getTimeInMillis(), format);
        }

    }

    /**
     * 时间戳转换成字符串格式
     *
     * @param l 毫秒级时间戳
     * @param formater 格式
     */
    public static String format(long l, String formater) {
        DateFormat dateFormat = new SimpleDateFormat(formater);
        return dateFormat.format(new Date(l));
    }

    public static String format(Date date, String formater) {
        DateFormat dateFormat = new SimpleDateFormat(formater);
        return dateFormat.format(date);
    }

    public static String getYear() {
        return format(getCurrentTime(), "yyyy");
    }

    public static String getMonth() {
        return format(getCurrentTime(), "MM");
    }

    public static String getDay() {
        return format(getCurrentTime(), "dd");
    }

    public static String getHour() {
        return format(getCurrentTime(), "HH");
    }

    public static String getMinute() {
        return format(getCurrentTime(), "mm");
    }

    /**
     * 获取日期的月、日和星期
     */
    public static String getMonthDayWeek(Date mDateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDateTime);
        int year = cal.get(Calendar.YEAR); // 获取年
        // Calendar.MONTH is zero-based, hence the +1. March 5 falling on a Tuesday yields
        // 3月5日(周二).
        int month = cal.get(Calendar.MONTH) + 1; // 获取月份
        int day = cal.get(Calendar.DATE); // 获取日
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        String weekString = null;
        // Every DAY_OF_WEEK value has a case, so weekString is always set before use.
        switch (weekday) {
            case Calendar.SUNDAY:
                weekString = "周日";
                break;
            case Calendar.MONDAY:
                weekString = "周一";
                break;
            case Calendar.TUESDAY:
                weekString = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekString = "周三";
                break;
            case Calendar.THURSDAY:
                weekString = "周四";
                break;
            case Calendar.FRIDAY:
                weekString = "周五";
                break;
            case Calendar.SATURDAY:
                weekString = "周六";
                break;
        }

        return month + "月" + day + "日" + "(" + weekString + ")";
    }
}
