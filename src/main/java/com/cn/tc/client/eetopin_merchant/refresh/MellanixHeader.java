/*
 * Implements the SmartRefreshLayout header contract with a row of spinner and label built in code.
 * The layout calls onStateChanged on each state change, and the header switches the label among
 * four texts given at construction. Subclasses pass their own four texts through the protected
 * constructor.
 */
package com.cn.tc.client.eetopin_merchant.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The app's default pull-down header: a spinner while refreshing and a line of text that follows
 * the layout's state (下拉刷新, 释放立即刷新, 正在刷新..., 刷新完成).
 */
public class MellanixHeader extends LinearLayout implements RefreshHeader {

	private final ProgressBar progress;
	private final TextView title;
	private final String pullText;
	private final String releaseText;
	private final String refreshingText;
	private final String finishText;

	public MellanixHeader(Context context) {
		this(context, "下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成");
	}

	protected MellanixHeader(Context context, String pullText, String releaseText, String refreshingText,
			String finishText) {
		super(context);
		this.pullText = pullText;
		this.releaseText = releaseText;
		this.refreshingText = refreshingText;
		this.finishText = finishText;
		float density = getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setMinimumHeight((int) (60 * density));
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		int size = (int) (20 * density);
		// The spinner is 20 dp square, e.g. 40 px at density 2.0, and starts hidden.
		addView(progress, size, size);
		title = new TextView(context);
		title.setPadding((int) (8 * density), 0, 0, 0);
		title.setText(pullText);
		addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
		progress.setVisibility(newState == RefreshState.Refreshing ? VISIBLE : GONE);
		// The checks run in this order, so Refreshing and ReleaseToRefresh always get their own
		// text whatever the previous state was.
		if (newState == RefreshState.Refreshing) {
			title.setText(refreshingText);
		} else if (newState == RefreshState.ReleaseToRefresh) {
			title.setText(releaseText);
		} else if (oldState == RefreshState.Refreshing) {
			title.setText(finishText);
		} else {
			title.setText(pullText);
		}
	}
}
