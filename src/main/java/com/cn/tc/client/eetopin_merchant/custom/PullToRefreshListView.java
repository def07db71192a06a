/*
 * Uses a plain ListView as the refreshable view and judges top and bottom from its visible
 * positions and child edges. It also receives its own list's scroll states. With scroll loading on
 * and more data expected, coming to rest at the end starts a load.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh and pull-up (or scroll-to-end) loading; see PullToRefreshBase.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private boolean hasMoreData = true;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	/** With no more data, scrolling to the end no longer loads. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// An empty list counts as both top and bottom, so a pull works in either direction.
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last row must be the final position, with its bottom no lower than the bottom
		// padding edge; a partly hidden last row fails this check.
		return list.getLastVisiblePosition() == count - 1 && (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state triggers this, so a fling starts a load once it comes to rest at the
		// end.
		if (isScrollLoadEnabled() && hasMoreData && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startPullUpLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
