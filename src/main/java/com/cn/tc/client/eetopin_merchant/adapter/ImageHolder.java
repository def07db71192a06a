/*
 * Holds one cached ImageView for reuse by a list row.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.widget.ImageView;

/**
 *  View组件暂存容器
 */
class ImageHolder {
    ImageView imageView;
}
