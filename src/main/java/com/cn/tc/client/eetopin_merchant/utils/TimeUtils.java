/*
 * Turns timestamps into display strings, in the device's default time zone. The relative
 * formatters compare a time with the current clock and pick labels such as 刚刚, 今天, 昨天 and 前天, or a
 * full date. The others format with a caller's pattern, split the result on '-', or work out the
 * weekday with getWeekB. Each method takes either seconds or milliseconds, as its parameter
 * states.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * 格式时间
     *
     * @param s_time 时间(以秒为单位)
     * @return
     */
    public static String FormatTimeForm(long s_time) {
        String format = "";
        long currenttime = System.currentTimeMillis();
        Date today = new Date(currenttime);
        Date time = new Date((long) s_time * 1000);
        // A different year gives the full date and time. Within the same year, a matching month
        // and day counts as today: a time within five minutes either way shows 刚刚, and any other
        // shows only HH:mm. All other days show month, day and time.
        if (!(new SimpleDateFormat("yyyy").format(time).equals(new SimpleDateFormat("yyyy").format(today)))) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format = formatter.format(time);
        } else if (new SimpleDateFormat("MM").format(time).equals(new SimpleDateFormat("MM").format(today))
                && new SimpleDateFormat("dd").format(time).equals(new SimpleDateFormat("dd").format(today))) {
            long result = (long) s_time * 1000 - currenttime;
            if (result <= 5 * 60 * 1000 && result >= -5 * 60 * 1000) {
                format = "刚刚";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                format = formatter.format(time);
            }
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
            format = formatter.format(time);
        }
        return format;
    }



    /**
     * 格式时间
     *
     * @param s_time 时间(以毫秒为单位)
     * @return
     */
    public static String FormatTimeToDate(long s_time) {
        String format = "";
        long now = System.currentTimeMillis();
        Date today = new Date(now);
        Date chatTime = new Date(s_time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chatTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(today);

        // Only earlier-than checks are made, in order of year, month and day of year, and a time
        // passing all three, such as a later time today, gets 今天. When now is the first day of a
        // year, a time on the last day of the year before hits the year check and gets the full
        // date, not 昨天.
        if (calendar.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年 MM月dd日 ");
            format = formatter.format(chatTime);
        } else if (calendar.get(Calendar.MONTH) < calendar2.get(Calendar.MONTH)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年 MM月dd日 ");
            format = formatter.format(chatTime);
        } else if (calendar.get(Calendar.DAY_OF_YEAR) < calendar2.get(Calendar.DAY_OF_YEAR)) {
            int day1 = calendar.get(Calendar.DAY_OF_YEAR);
            int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
            if (day1 == (day2 - 1)) {
                // The pattern holds no ASCII letters, so SimpleDateFormat prints it as literal
                // text and adds no time.
                SimpleDateFormat formatter = new SimpleDateFormat("昨天 ");
                format = formatter.format(chatTime);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年 MM月dd日 ");
                format = formatter.format(chatTime);
            }

        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("今天 ");
            format = formatter.format(chatTime);
        }

        return format;
    }

    /**
     * 格式时间(详情聊天记录)
     *
     * @param s_time 时间(以秒为单位)
     * @return
     */
    public static String FormatChatTime(long s_time) {
        String format = "";
        long now = System.currentTimeMillis();
        Date today = new Date(now);
        Date chatTime = new Date((long) s_time * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chatTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(today);

        // Like FormatTimeToDate, but takes seconds and adds HH:mm to each label. An earlier year
        // keeps the year and an earlier month drops it. Two or one days back become 前天 or 昨天, and
        // the same day shows 刚刚 within five minutes either way.
        if (calendar.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年 MM月dd日 HH:mm");
            format = formatter.format(chatTime);
        } else if (calendar.get(Calendar.MONTH) < calendar2.get(Calendar.MONTH)) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
            format = formatter.format(chatTime);
        } else if (calendar.get(Calendar.DAY_OF_YEAR) < calendar2.get(Calendar.DAY_OF_YEAR)) {
            int day1 = calendar.get(Calendar.DAY_OF_YEAR);
            int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
            if (day1 == (day2 - 2)) {
                SimpleDateFormat formatter = new SimpleDateFormat("前天 HH:mm");
                format = formatter.format(chatTime);
            } else if (day1 == (day2 - 1)) {
                SimpleDateFormat formatter = new SimpleDateFormat("昨天 HH:mm");
                format = formatter.format(chatTime);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                format = formatter.format(chatTime);
            }

        } else {
            long result = (long) s_time * 1000 - now;
            if (Math.abs(result) <= 5 * 60 * 1000) {
                format = "刚刚";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("今天 HH:mm");
                format = formatter.format(chatTime);
            }
        }
        return format;
    }

    /**
     * 格式时间
     *
     * @param s 时间(以秒为单位)
     * @return
     */
    public static String FormatTimeFormS(long s, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // s is in seconds and is turned into milliseconds before formatting, while
        // FormatTimeFormMS takes milliseconds as they are.
        String Sstr = formatter.format(new Date(s * 1000));
        return Sstr;
    }

    /**
     * 格式时间
     *
     * @param s 时间(以毫秒为单位)
     * @return
     */
    public static String FormatTimeFormMS(long s, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String Sstr = formatter.format(new Date(s));
        return Sstr;
    }

    /**
     * 格式时间
     *
     * @param s 时间(以秒为单位)，解析失败时返回空串
     * @return
     */
    public static String FormatTimeForm(String s, String format) {
        // The pattern is built before the try, so an invalid pattern still throws. Only a failure
        // to parse s, or to format it, returns the empty string.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String Sstr = "";
        try {
            long t = Long.valueOf(s).longValue();
            Sstr = formatter.format(new Date((long) t * 1000));
        } catch (Exception e) {
        }
        return Sstr;
    }

    public static String[] getSpecificFormat(long s, String format) {
        String strTime = FormatTimeFormMS(s, format);
        String[] arrDate = strTime.split("-");
        return arrDate;
    }

    /**
     * 把以"-"分隔的日期拼成 X年X月X日 的形式
     *
     * @param s
     * @param format
     * @return
     */
    public static String getDateFormat(long s, String format) {
        // Expects a pattern such as "yyyy-MM-dd HH:mm" that gives at least three '-'-separated
        // parts, so "A-B-C D" becomes "A年B月C日 D". The day and time are added only when the third
        // part has a space after its first character.
        String[] strTime = getSpecificFormat(s, format);
        StringBuffer buf = new StringBuffer();
        if (strTime.length > 0) {
            buf.append(strTime[0]).append("年").append(strTime[1]).append("月");
        }
        int pos = strTime[2].indexOf(" ");
        if (pos > 0) {
            buf.append(strTime[2].substring(0, pos)).append("日").append(strTime[2].substring(pos, strTime[2].length()));
        }
        return buf.toString();
    }

    /**
     * 获得本周几
     *
     * @param s
     * @param format
     * @return
     */
    public static String getWeek(long s, String format) {
        String strTime = FormatTimeFormMS(s, format);
        String[] arrDate = strTime.split("-");
        // The pattern must give "yyyy-MM-dd" with nothing after the day. The four-digit year
        // splits into its first two digits c and its last two y, the inputs getWeekB needs.
        int y = Integer.parseInt(arrDate[0].substring(2, 4));
        int c = Integer.parseInt(arrDate[0].substring(0, 2));
        int m = Integer.parseInt(arrDate[1]);
        int d = Integer.parseInt(arrDate[2]);
        String[] weekStrArr = new String[]{"周日", "周一", "周二", "周三", "周四",
                "周五", "周六"};
        int week = getWeekB(y, c, m, d);
        return weekStrArr[week];
    }

    // 蔡勒公式计算星期，0 为周日
    public static int getWeekB(int y, int c, int m, int d) {

        // January and February count as months 13 and 14 of the year before, as the formula
        // requires.
        if (m == 1) {
            m = 13;
            y--;
        } else if (m == 2) {
            m = 14;
            y--;
        }
        // Java's % keeps the sign of the dividend, so a negative result is moved into 0 to 6. For
        // y=0, c=20, m=3, d=1 the sum is 0+0+5-40+10+1-1 = -25; -25 % 7 is -4, and adding 7 gives
        // 3, which getWeek maps to 周三.
        int tempDate = ((y / 4 + y + c / 4 - 2 * c + 26 * (m + 1) / 10 + d - 1) % 7);

        if (tempDate < 0)
            tempDate += 7;
        return tempDate;
    }

    public static String FormatTopicTime(long s_time) {
        String format = "";
        long currenttime = System.currentTimeMillis();
        Date time = new Date((long) s_time * 1000);
        // result is the elapsed time in seconds. An hour or more shows the full date, and 60 to
        // 3599 seconds shows whole minutes, so 125 gives "2分钟之前". Less than a minute, including a
        // time in the future, shows 刚刚.
        long result = (currenttime / 1000 - s_time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (result >= 3600) {
            format = formatter.format(time);
        } else if (result < 3600 && result >= 60) {
            format = (result / 60) + "分钟之前";
        } else {
            format = "刚刚";
        }
        return format;
    }
}
