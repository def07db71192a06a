/*
 * Converts between epoch-second timestamps and display strings. Seconds are multiplied by 1000
 * before reaching Date or SimpleDateFormat, and the parsers divide back to seconds. getFormatTime
 * picks a pattern by comparing calendar year and day-of-year with the current moment. All
 * formatting and parsing use the default locale and time zone.
 */
package com.mellanix.commonlibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static final String FORMAT__MONTH = "MM-dd HH:mm";
    public static final String FORMAT_TODAY = "今天 HH:mm";
    public static final String FORMAT_YESTERDAY = "昨天 HH:mm";
    public static final String FORMAT_YEAR = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_YEAR_MONTH = "yyyy-MM-dd";

    /**
     * 获取起止时间差(单位天)，保留一位小数
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     */
    public static String getDistanceTime(long startTime, long endTime) {
        if (endTime <= startTime) {
            return "0.0天";
        }
        // Inputs are treated as seconds: hours are rounded up, then days are rounded up to one
        // decimal. For example, 5000 s gives 1.39 h, ceil 2 h, 2/24*10 = 0.83, ceil 1, so the
        // result is 0.1天.
        double result = 1.0 * (endTime - startTime) / 3600;
        double hour = Math.ceil(result);
        double day = Math.ceil(hour / 24 * 10) / 10;
        return day + "天";
    }

    public static String getFormatTime(String time) {
        try {
            // Non-numeric or null text makes parseLong throw, which is logged and yields an empty
            // string.
            return getFormatTime(Long.parseLong(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormatTime(long time) {

        //毫秒数
        long now = System.currentTimeMillis();
        Date nowTime = new Date(now);
        Date commitTime = new Date(time * 1000);
        Calendar nowCalenar = Calendar.getInstance();
        nowCalenar.setTime(nowTime);
        Calendar commitCalenar = Calendar.getInstance();
        commitCalenar.setTime(commitTime);
        SimpleDateFormat sdf;
        // A different year always gets the full pattern, so Dec 31 seen on Jan 1 is shown as a
        // full date, not as yesterday.
        if (commitCalenar.get(Calendar.YEAR) != nowCalenar.get(Calendar.YEAR)) {
            sdf = new SimpleDateFormat(FORMAT_YEAR);

        } else {
            int commitDay = commitCalenar.get(Calendar.DAY_OF_YEAR);
            int nowDay = nowCalenar.get(Calendar.DAY_OF_YEAR);
            // Only today and the day before get relative labels, with their Chinese prefixes
            // copied literally since they are not pattern letters. Other days of the same year,
            // including tomorrow, use month-day.
            if (commitDay == nowDay) {
                sdf = new SimpleDateFormat(FORMAT_TODAY);
            } else if (commitDay == (nowDay - 1)) {
                sdf = new SimpleDateFormat(FORMAT_YESTERDAY);
            } else {
                sdf = new SimpleDateFormat(FORMAT__MONTH);
            }
        }
        return sdf.format(commitTime);
    }

    public static String longToStr(long longTime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The boxed long is formatted as epoch milliseconds, while the string overload below takes
        // seconds.
        return sdf.format(longTime);
    }

    public static String longToStr(String longTime, String format) {
        try {
            Long time = Long.parseLong(longTime);
            return longToStr(time * 1000, format);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";

    }


    /**
     * 将日期转换成时间戳
     */
    public static long getToLong(String strTime) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_YEAR_MONTH);
        // Resolves to local midnight of that day, and a ParseException reaches the caller.
        Date date = formatter.parse(strTime);
        long timeStamp = date.getTime();

        return timeStamp / 1000;// 转换成秒
    }


    /**
     * 将年月转换成时间戳
     */
    public static long getYearAndMonthToLong(String strTime) throws Exception {
        // Resolves to local midnight on the first day of the month.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date date = formatter.parse(strTime);
        long timeStamp = date.getTime();
        return timeStamp / 1000;// 转换成秒
    }
}
