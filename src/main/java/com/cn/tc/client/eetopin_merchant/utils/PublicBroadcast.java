/*
 * Sends an app-wide broadcast with the action MERCHANT_ACTION_MSG_SHOW_RAD_POINT. Its boolean
 * extra INTENT_SHOW_RED_POINT tells receivers whether to show or hide the red point.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.content.Intent;

public class PublicBroadcast {
    /**
     *
     * <p>Title: sendRedPointBroadcast</p>
     * <p>描述: 发送小红点通知</p>
     * @param context
     * @param isShowRedPoint 是否显示小红点
     */
    public static void sendRedPointBroadcast(Context context,boolean isShowRedPoint){
        Intent intent_msg = new Intent("MERCHANT_ACTION_MSG_SHOW_RAD_POINT");
        intent_msg.putExtra("INTENT_SHOW_RED_POINT", isShowRedPoint);
        context.sendBroadcast(intent_msg);
    }
}
