package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows, for use inside a scrolling list or view.
 * A tap that ends on no item is reported to the blank-touch listener.
 */
public class NoScrollGridView extends GridView {

	public interface BlankTouchListener {
		void onTouchBlank(MotionEvent event);
	}

	private BlankTouchListener blankTouchListener;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null removes the listener, and taps on blank space are then not reported.
	 */
	public void setOnTouchBlankPositionListener(BlankTouchListener listener) {
		blankTouchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same expanded measure as MyListView: the grid's height covers all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reported only on release, only while enabled, and only when the release point is on no
		// item: a gap between cells or the space past the last one.
		if (blankTouchListener != null && isEnabled() && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			blankTouchListener.onTouchBlank(ev);
		}
		// The event still reaches the grid afterwards, so item clicks and scrolling behave as
		// usual; the listener cannot consume it.
		return super.onTouchEvent(ev);
	}
}
