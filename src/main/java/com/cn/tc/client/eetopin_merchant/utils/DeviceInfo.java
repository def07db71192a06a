/*
 * Static accessors that return the platform build's release version, model and brand strings
 * straight from android.os.Build, with no caching.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.os.Build;

public class DeviceInfo {

    /**
     * 获取系统版本号
     */
    public static String getReleaseVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getModel(){
        return Build.MODEL;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand(){
        return Build.BRAND;
    }

}
