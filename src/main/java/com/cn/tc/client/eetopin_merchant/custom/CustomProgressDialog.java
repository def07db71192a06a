/*
 * A ProgressDialog set to spin without a percentage and show a loading message; createDialog only
 * calls the constructor, and the caller still has to show it.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog with the app's "正在加载..." message.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setMessage("正在加载...");
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
