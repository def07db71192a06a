/*
 * Static helpers for input validation, number and sort-key formatting, click throttling, paging,
 * window dimming and version comparison. The methods are independent of each other except
 * checkTime, whose last accepted click time is static state shared by every caller in the process.
 */
package com.mellanix.commonlibrary.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class Utils {

    /**
     * 时间日期格式化到年月日
     */
    public final static String DAYFORMAT = "yyyy-MM-dd";


    /**
     * 上一次点击的时间
     */
    private static long curTime = 0l;

    /**
     * 检查账号(只能是字母和数字组合)
     */
    public static boolean checkAccount(String account) {

        // Needs at least one character, and the whole string must match, so spaces or symbols
        // fail.
        String layoutStr = "^[A-Za-z0-9]+$";
        return Pattern.matches(layoutStr, account);
    }
    public static boolean isPhoneNumberValid(String phoneNumber) {

        // Exactly eleven digits, the first of which is 1.
        String isPhoneNum = "^(1)[0-9]{10}$";
        return Pattern.compile(isPhoneNum).matcher(phoneNumber).matches();

    }

    public static boolean isMailboxValid(String email) {
        String mailboxRegex = "^([\\.a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$";
        return Pattern.compile(mailboxRegex).matcher(email).matches();
    }


    /**
     * 数字格式化，保留小数点后两位
     */
    public static String numberFormat(double num) {
        // Always gives two decimals with the default half-even rounding: 3 gives 3.00 and 0.125
        // gives 0.12. Separators follow the default locale.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(num) + "";
    }


    public static boolean isPasswordValid(String password) {
        // matches() requires the whole string to be 6 to 16 letters or digits.
        String passwordRegex = "[a-zA-Z0-9]{6,16}";
        return Pattern.compile(passwordRegex).matcher(password).matches();
    }


    /**
     * 是否可以再次点击，过滤快速点击行为
     *
     * @param time 快速点击的时间间隔
     */
    public static boolean checkTime(long time) {
        long cur = System.currentTimeMillis();
        // Rejected calls leave curTime unchanged, so the interval counts from the last accepted
        // click. Because curTime starts at 0, the first call passes.
        if (cur - curTime < time) {
            return false;
        } else {
            curTime = cur;
            return true;
        }

    }

    /**
     * 获取当前加载第几页
     */
    public static int getCurPage(int currPage, int limit) {
        if (currPage <= 0) {
            return 1;
        } else {
            // Uses integer division: currPage 20 with limit 10 gives 19/10 + 2 = 3, and currPage
            // 10 gives 2. A zero limit throws ArithmeticException.
            return (currPage - 1) / limit + 2;
        }
    }

    /**
     * 设置屏幕透明度
     */
    public static void darkenBackgroud(Activity act, Float alpha) {
        if (alpha < 0 || alpha > 1) {
            return;
        }
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = alpha;
        // Full opacity removes the dim flag, and any lower value sets it. The edited params take
        // effect only through setAttributes.
        if (alpha == 1) {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        act.getWindow().setAttributes(lp);
    }

    public static String getSortKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // Only ASCII A–Z is kept: "bob" gives B, while "1x" or a Chinese name gives #.
        String key = name.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        }
        return "#";
    }


    /**
     * 检查app版主号，判断app是否需要更新
     *
     * @param appVerion        当前apk的版本号
     * @param newestAppVersion 服务器端最新apk的版本号
     * @return true 当前版本是最新
     */
    public static boolean checkVersion(String appVerion, String newestAppVersion) {
        try {
            // Equal strings mean the app is current.
            if (appVerion.equals(newestAppVersion))
                return true;


            // Segments are compared as integers, so 1.10 beats 1.9. A non-numeric segment or a
            // null argument throws, which is caught and answered true. A run with no differing
            // segment also ends in true.
            String[] version1Array = appVerion.split("\\.");

            String[] version2Array = newestAppVersion.split("\\.");
            if (version1Array == null || version2Array == null)
                return true;
            int length = Math.min(version1Array.length, version2Array.length);//获取最小长度值

            for (int i = 0; i < length; i++) {
                int nowVersion = Integer.valueOf(version1Array[i]);
                int dbVerion2 = Integer.valueOf(version2Array[i]);
                if (nowVersion > dbVerion2) {
                    return true;
                }
                if (nowVersion < dbVerion2) {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }
}
