/*
 * Shows a grid of circular avatars from a list of URL strings; the entry "more" shows a fixed
 * drawable instead of a loaded image. Each cell handles raw touch events rather than clicks.
 * Pressing down calls CommonUtils.setScrollInterceptEnabled with false for the enclosing
 * ScrollView, and lifting reports the cell's position through the IntCallback and then calls it
 * again with true.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.IntCallback;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class AvatarAdapter extends BaseAdapter {
	private ArrayList<String> urls;

	/**
	 * The caller's list is kept by reference, not copied, so later changes to it show up only
	 * after another refresh.
	 */
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
		this.notifyDataSetChanged();
	}

	private Context context;
	private IntCallback clickCallback;
	private ScrollView scrollView;

	public AvatarAdapter(Context context, ArrayList<String> urls,
			IntCallback callback, ScrollView scrollView) {
		this.context = context;
		this.urls = urls;
		this.clickCallback = callback;
		this.scrollView = scrollView;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HeadViewHolder {
		CircularImage avatarView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String url = urls.get(position);
		HeadViewHolder holder = null;
		if (convertView == null) {
			holder = new HeadViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.head_gridview_item, null);
			holder.avatarView = (CircularImage) convertView
					.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (HeadViewHolder) convertView.getTag();
		}
		// "more" is a sentinel entry that never goes to the image loader.
		if (url.equals("more")) {
			holder.avatarView.setImageResource(R.drawable.more);
		} else {
			// The placeholder is set before the async load so a recycled cell does not keep
			// showing the previous avatar while the new one loads.
			holder.avatarView.setImageResource(R.drawable.face);
			ImageLoaderHelper.getInstance().display(url, holder.avatarView);
		}
		holder.avatarView.setTag(position);
		// A new listener is bound on every getView call so that the captured position always
		// matches the cell's current row.
		holder.avatarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("", "shc ivhead touch action=" + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Returning true on the down event claims the gesture, which is what makes the
					// later cancel or up events reach this listener.
					CommonUtils.setScrollInterceptEnabled(scrollView, false);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture restores interception without reporting a click.
					CommonUtils.setScrollInterceptEnabled(scrollView, true);
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The callback fires on every up event, whether or not the finger moved off
					// the cell first.
					clickCallback.onResult(position);
					CommonUtils.setScrollInterceptEnabled(scrollView, true);
					return false;
				}
				return false;
			}
		});
		return convertView;
	}
}
