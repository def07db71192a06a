/*
 * Turns timestamps into chat and list labels relative to the device clock and default time zone.
 * formatChatTime, formatSmartTime, formatTimeAgo and formatDateLabel take seconds and multiply by
 * 1000. formatDateWithDayLabel and formatTime take milliseconds. Each call builds new
 * SimpleDateFormat instances, so no formatter is shared between calls.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
      * 聊天记录时间格式化
      * （当天 时分，当年 月-日 时分，其他年份 年-月-日 时分）
     */
    public static String formatChatTime(long timestamp) {
        long currentTime = System.currentTimeMillis();

        Date currentDate = new Date(currentTime);
        Date date = new Date(timestamp * 1000);
        // currentYearString holds the message's year and yearString the current one; different
        // years give the full "yyyy-MM-dd HH:mm".
        String currentYearString = new SimpleDateFormat("yyyy").format(date);
        String yearString = new SimpleDateFormat("yyyy").format(currentDate);

        String formattedTime;

        if(!currentYearString.equals(yearString)){
            formattedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }else {
            String currentMonthString = new SimpleDateFormat("MM").format(date);
            String monthString = new SimpleDateFormat("MM").format(currentDate);

            String currentDayString = new SimpleDateFormat("dd").format(date);
            String dayString = new SimpleDateFormat("dd").format(currentDate);
            // The same year but another month or day gives "MM-dd HH:mm".
            if(!currentMonthString.equals(monthString) || !currentDayString.equals(dayString)){
                formattedTime = new SimpleDateFormat("MM-dd HH:mm").format(date);
            }else{
                long delayTime = timestamp * 1000 - currentTime;
                // On the same day, anything within five minutes either way, including slightly
                // future times, gives "刚刚"; otherwise the label is "HH:mm".
                if(delayTime <= 5 * 60 * 1000 && delayTime >= -5 * 60 * 1000){
                    // 时间间隔在5分钟以内
                    formattedTime = "刚刚";
                }else{
                    formattedTime = new SimpleDateFormat("HH:mm").format(date);
                }
            }
        }
        return formattedTime;
    }

    /**
     * 日期格式化（今天、昨天或年月日），参数为毫秒
     */
    public static String formatDateWithDayLabel(long timestamp) {
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        Date date = new Date(timestamp);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(currentDate);

        SimpleDateFormat sdf;
        // The tests go from year down to day of year, and the first one showing the date is
        // earlier decides; the last day of last year, seen on the first day of this year, fails
        // the year test and gets the full date rather than "昨天".
        if(calendar.get(Calendar.YEAR) < calendarCurrent.get(Calendar.YEAR)){
            sdf = new SimpleDateFormat("yyyy年 MM月dd日 ");
        }else if(calendar.get(Calendar.MONTH) < calendarCurrent.get(Calendar.MONTH)){
            sdf = new SimpleDateFormat("yyyy年 MM月dd日 ");
        }else if(calendar.get(Calendar.DAY_OF_YEAR) < calendarCurrent.get(Calendar.DAY_OF_YEAR)){
           // A day of year one less than today gives "昨天"; the pattern holds no pattern letters,
           // so the output is that literal text.
           if(calendar.get(Calendar.DAY_OF_YEAR) == calendarCurrent.get(Calendar.DAY_OF_YEAR) - 1){ // 昨天
               sdf = new SimpleDateFormat("昨天 ");
           }else{
               sdf = new SimpleDateFormat("yyyy年 MM月dd日 ");
           }
        }else{
            // Dates that pass none of the earlier tests get the literal "今天 ".
            sdf = new SimpleDateFormat("今天 ");
        }
        return sdf.format(date);
    }

    /**
     * 时间格式化（刚刚、今天、昨天、前天或月日），参数为秒
     */
    public static String formatSmartTime(long timestamp) {
        String formattedTime;

        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        Date date = new Date(timestamp * 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(currentDate);

        SimpleDateFormat sdf;
        // Same cascade as formatDateWithDayLabel, but earlier years keep year and time, earlier
        // months drop the year, and two days back gives "前天". Example: today is day of year 100
        // and the date is day 98, giving "前天 HH:mm".
        if(calendar.get(Calendar.YEAR) < calendarCurrent.get(Calendar.YEAR)){
            sdf = new SimpleDateFormat("yyyy年 MM月dd日 HH:mm");
        }else if(calendar.get(Calendar.MONTH) < calendarCurrent.get(Calendar.MONTH)){
            sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        }else if(calendar.get(Calendar.DAY_OF_YEAR) < calendarCurrent.get(Calendar.DAY_OF_YEAR)){
            if(calendar.get(Calendar.DAY_OF_YEAR) == calendarCurrent.get(Calendar.DAY_OF_YEAR) - 2){ // 前天
                sdf = new SimpleDateFormat("前天 HH:mm");
            }else if(calendar.get(Calendar.DAY_OF_YEAR) == calendarCurrent.get(Calendar.DAY_OF_YEAR) - 1){ // 昨天
                sdf = new SimpleDateFormat("昨天 HH:mm");
            }else{
                sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            }
        }else{
            long delayTime = timestamp * 1000 - currentTime;
            // On the same day, anything within five minutes either way returns "刚刚" without
            // formatting.
            if(Math.abs(delayTime) <= 5 * 60 * 1000){
                // 时间间隔在5分钟量内
                formattedTime = "刚刚";
                return  formattedTime;
            }
            sdf = new SimpleDateFormat("今天 HH:mm");
        }
        return sdf.format(date);
    }

    /**
     * 时间格式化为指定格式
     */
    public static String formatTime(long timestamp, String format){
        // pattern uses SimpleDateFormat letters; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date(timestamp));
    }

    /**
     * 时间格式化（刚刚、几分钟之前或年月日时分）
     */

    public static String formatTimeAgo(long ptime) {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(ptime*1000);

        // time is elapsed seconds: 125 gives "2分钟之前" by integer division, 3600 or more gives the
        // full date, and anything under 60, including future times, gives "刚刚".
        long time = currentTime / 1000 - ptime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String formattedTime;
        if (time >= 60 * 60) {
            formattedTime = sdf.format(date);
        } else if (time < 60 * 60 && time >= 60) {// 一小时内
            formattedTime = time / 60 + "分钟之前";
        } else { // 一分钟内
            formattedTime = "刚刚";
        }
        return formattedTime;
    }

    /**
     * 时间格式化（今天、昨天或日期）
     */
    public static String formatDateLabel(long ptime){

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,-1);
        // 昨天长什么样
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Days are compared as "yyyy-MM-dd" strings, so today and yesterday follow calendar dates,
        // not 24-hour spans.
        String yesterday = df.format(calendar.getTime());
        String today = df.format(new Date());
        // 秒转为毫秒
        Date time = new Date(ptime*1000);
        String d = df.format(time);
        SimpleDateFormat s;
        if (d.equals(today)){
            s  = new SimpleDateFormat("今天 HH:mm");
        }else if(d.equals(yesterday)){
            s  = new SimpleDateFormat("昨天 HH:mm");
        }else if (d.substring(0,4).equals(today.substring(0,4))){
            s  = new SimpleDateFormat("MM-dd HH:mm");
        }else {
            s  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return s.format(new Date(ptime*1000));
    }
}
