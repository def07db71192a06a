/*
 * Holds a single icon ImageView for a recycled row's cached views.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.widget.ImageView;

class ViewHolder {
	ImageView icon;
}
