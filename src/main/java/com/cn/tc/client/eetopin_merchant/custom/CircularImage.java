/*
 * Draws the ImageView's content through a circular clip that is rebuilt on each draw from the
 * current size and padding.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: an ImageView whose content is clipped to the largest circle that fits its padded box.
 */
public class CircularImage extends ImageView {

	private final Path clipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		clipPath.reset();
		// For a 200×100 view with 10 px padding all round: width 180, height 80, centre (100, 50),
		// radius min(180, 80) / 2 = 40.
		clipPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		// Restoring to the saved count removes the clip after drawing, so it does not affect
		// anything else drawn later on this canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
