/*
 * Builds the dialog's content in code: a horizontal row holding a spinner and a text label, padded
 * 16 dp on every side.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small untitled loading dialog: a spinner and "加载中...". Touching outside does not close it.
 */
public class LoadingDialog2 extends Dialog {

	public LoadingDialog2(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView below; requesting it
		// after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp converted to pixels, e.g. 32 px at density 2.0.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public static LoadingDialog2 create(Context context) {
		return new LoadingDialog2(context);
	}
}
