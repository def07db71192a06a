/*
 * Creates a fresh ImageView for each page the ViewPager asks for and removes it when the page is
 * destroyed. The view itself is the page key, which isViewFromObject compares by identity.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.List;

/**
 * One page per picture: an ImageView loading the URL (or local path) through ImageLoaderHelper.
 */
public class UrlPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> urls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The list is read at the position the pager asks for, so a change to it afterwards needs
		// notifyDataSetChanged on this adapter.
		ImageLoaderHelper.getInstance().display(urls.get(position), imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
