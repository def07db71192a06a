/*
 * Shows a grid of avatar URLs, where the entry "more" draws a fixed icon instead of a loaded
 * image. Each avatar handles its own touches. On a press it calls Utils.setParentScrollAble with
 * false for the enclosing ScrollView, and on release or cancel it calls it again with true. A
 * release also reports the row's position to the OperationListener.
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
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.interfaces.OperationListener;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.Utils;

import java.util.ArrayList;

public class HeadAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mDatalist;
	private OperationListener mLis;
	private ScrollView scrollview;

	public HeadAdapter(Context context, ArrayList<String> datalist, OperationListener lis, ScrollView scrollview) {
		this.mContext = context;
		this.mDatalist = datalist;
		this.mLis = lis;
		this.scrollview = scrollview;
	}

	public void refresh(ArrayList<String> list) {
		// The new list is assigned by reference rather than copied.
		mDatalist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDatalist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		String item = mDatalist.get(position);

		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.head_gridview_item, null);
			viewholder.ivhead = (CircularImage) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		if (item.equals("more")) {
			viewholder.ivhead.setImageResource(R.drawable.more);
		} else {
			viewholder.ivhead.setImageResource(R.drawable.face);
			UniversalImageLoader.getInstance().displayImage(item, viewholder.ivhead);

		}

		viewholder.ivhead.setTag(position);
		// A new listener is attached on every bind so that the captured position matches the row
		// after views are recycled.
		viewholder.ivhead.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean flag = true;
				Log.d("", "shc ivhead touch action=" + arg1.getAction());
				// Only ACTION_DOWN returns true, which makes the avatar receive the rest of the
				// gesture; ACTION_UP then fires itemClick, while ACTION_CANCEL only passes true to
				// Utils.setParentScrollAble, so a cancelled gesture does not count as a click.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					Utils.setParentScrollAble(scrollview, false);
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					flag = false;
					Utils.setParentScrollAble(scrollview, true);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					flag = false;
					mLis.itemClick(position);
					Utils.setParentScrollAble(scrollview, true);
				} else {
					flag = false;
				}

				return flag;
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircularImage ivhead;
	}

}
