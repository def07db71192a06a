/*
 * A plain ViewPager subclass with just the two standard constructors, so layouts can name it; it
 * adds no behaviour of its own.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the full-screen image viewer (imgswitch_activity's "viewer").
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
