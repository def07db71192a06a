/*
 * Generic list adapter base holding its items in an internal list, with position used as the item
 * id; getView returns null, so subclasses must override it to render rows.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items = new ArrayList<>();
	
	public BaseListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null list is ignored and keeps the old items; otherwise the elements are copied in, so
	 * later changes to the caller's list don't show until setItems is called again.
	 */
	public void setItems(List<T> list) {
	    if (list == null) {
	        return;
        }
        items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
