/*
 * Stacks a hidden header hint, the subclass's scrollable view and a hidden footer hint vertically.
 * Touches go to the inner view until a move heads down while the subclass reports the top, or up
 * while it reports the bottom. This layout then takes the gesture, and a release or cancel at
 * least the trigger distance from the down point starts a refresh or load. The refreshing and
 * loading flags block a second start until the matching complete method clears them.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载: wraps a scrollable view. Dragging down while it shows its first row (or up while it
 * shows its last row) farther than the trigger distance starts a pull-down (pull-up) refresh and tells
 * the listener; the caller ends it with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView headerView, footerView;
	/**
	 * Four times the system touch slop in pixels; a slop of 8 px gives 32 px.
	 */
	private final int triggerDistance;
	private OnRefreshListener<T> listener;
	private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled;
	/**
	 * pullingDown and pullingUp mark a gesture this layout has taken; refreshing and loading mark
	 * work under way whose hint is showing.
	 */
	private boolean pullingDown, pullingUp, refreshing, loading;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		triggerDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		headerView = createHintView(context, "正在刷新...");
		footerView = createHintView(context, "正在加载...");
		// Called from this constructor, so the subclass's own constructor body and field
		// initializers have not run yet when it creates its view.
		refreshableView = createRefreshableView(context, attrs);
		addView(headerView);
		// Height 0 with weight 1 gives the inner view whatever height the two hints leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView);
	}

	private static TextView createHintView(Context context, String text) {
		TextView v = new TextView(context);
		v.setText(text);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 20, 0, 20);
		v.setVisibility(GONE);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footerView.setVisibility(GONE);
	}

	/** Starts a pull-down refresh as a drag would. */
	protected void startPullDownRefresh() {
		if (!refreshing && listener != null) {
			refreshing = true;
			headerView.setVisibility(VISIBLE);
			listener.onPullDownToRefresh(this);
		}
	}

	/** Starts a pull-up load (a drag, or scrolling to the end when scroll loading is on). */
	protected void startPullUpLoad() {
		if (!loading && listener != null) {
			loading = true;
			footerView.setVisibility(VISIBLE);
			listener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullingDown = pullingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Once this returns true, later moves go to onTouchEvent and are not checked here
			// again, so the move that caused the intercept fixes the direction.
			pullingDown = pullRefreshEnabled && dy > 0 && isReadyForPullDown();
			pullingUp = pullLoadEnabled && dy < 0 && isReadyForPullUp();
			return pullingDown || pullingUp;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			float dy = ev.getY() - downY;
			// dy is measured from the down point; with a 32 px trigger a 40 px pull refreshes and
			// a 20 px one starts nothing.
			if (pullingDown && dy >= triggerDistance) {
				startPullDownRefresh();
			} else if (pullingUp && -dy >= triggerDistance) {
				startPullUpLoad();
			}
			pullingDown = pullingUp = false;
		}
		// Claiming ACTION_DOWN keeps the rest of the gesture coming here when no child took it.
		return pullingDown || pullingUp || action == MotionEvent.ACTION_DOWN;
	}
}
