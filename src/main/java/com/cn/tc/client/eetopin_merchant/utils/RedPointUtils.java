/*
 * Broadcasts whether the red-dot badge should show, as a boolean extra on a fixed action that
 * registered receivers listen for.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.content.Intent;

public class RedPointUtils {

    /**
     * 是否显示小红点
     */
    public static void sendRedPointBroadcast(Context context, boolean showRedPoint) {
        Intent intent = new Intent("MERCHANT_ACTION_MSG_SHOW_RAD_POINT");
        intent.putExtra("INTENT_SHOW_RED_POINT", showRedPoint);
        context.sendBroadcast(intent);
    }

}
