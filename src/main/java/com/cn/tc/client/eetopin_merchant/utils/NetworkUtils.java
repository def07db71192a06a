/*
 * Reads the active network from ConnectivityManager and reports it as a text label. getNetworkType
 * gives a generation plus a subtype, such as "4G_LTE". getNetworkName gives "WIFI" or the subtype
 * name, and getDeviceName joins the manufacturer and the model. A missing service or no active
 * network yields an empty string.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
    public static volatile boolean enabled = true;

    /**
     * 网络类型(例如：3G，wifi)
     */
    public static String getNetworkType(Context context) {
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return "";
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "";
            }
            // subType stays empty unless the network is mobile, so Wi-Fi yields "WIFI_".
            String subType = "";
            if (null != networkInfo) {
                if (networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI" + "_" + subType;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        subType = networkInfo.getSubtypeName();
                        // Known subtypes map to 2G, 3G or 4G followed by the subtype name; for
                        // example NETWORK_TYPE_LTE reported as "LTE" gives "4G_LTE".
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return "2G" + "_" + subType;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return "3G" + "_" + subType;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return "4G" + "_" + subType;
                            // Unlisted subtypes are judged by name: "TD-SCDMA", "WCDMA" or
                            // "CDMA2000" count as 3G, and any other name is repeated, so "NR"
                            // gives "NR_NR".
                            default:
                                // 中国移动 联通 电信 三种3G制式
                                if (subType.equalsIgnoreCase("TD-SCDMA")
                                        || subType.equalsIgnoreCase("WCDMA")
                                        || subType.equalsIgnoreCase("CDMA2000")) {
                                    return "3G" + "_" + subType;
                                }
                                return subType + "_" + subType;
                        }
                    } else {
                        // A connected network that is neither Wi-Fi nor mobile gives "_", because
                        // subType is still empty.
                        return "_" + subType;
                    }
                }
            }
            // Reached when the active network is not connected; subType is empty here, so the
            // result is "_".
            return "_" + subType;
        }
    }

    /**
     * 网络名称(例如：wifi，GPRS)
     */
    public static String getNetworkName(Context context) {
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return "";
    } else {
            // 获取当前网络状态
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo == null) {
                    return "";
            } else {
                // 判断是否为WIFI
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else {
                    return networkInfo.getSubtypeName();
                }
            }
        }
    }

    public static String getDeviceName(){
        // Manufacturer and model joined by a hyphen, such as "Maker-Model1".
        return Build.MANUFACTURER+"-"+Build.MODEL;
    }

    public static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");


}
