/*
 * Lists ComStaff entries with an avatar, a name and a check mark, and recomputes the check mark on
 * every bind from two selection lists matched by user id. The list of rows is replaced either by
 * refresh or by the Filter. The Filter queries SQLComStaffDao in the background with the trimmed
 * search text and publishes the result as the new list. getComStaffList returns whichever list is
 * current, so after filtering it returns the search result.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.dao.SQLComStaffDao;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context ctx = null;
	private List<ComStaff> comStaffList = null;
	/**
	 * Left null by the three-argument constructor or a refresh with null; getView then skips it
	 * when rebuilding the checked flag.
	 */
	ArrayList<ComStaff> hasSelectedList;
	/**
	 * A second selection list checked alongside hasSelectedList; the five-argument constructor and
	 * the three-argument refresh replace null here with an empty list.
	 */
	private ArrayList<ComStaff> hasSelectedList_nochange;
	private static final String TAG = "SearchAdapter--------->";
	private ListView listview;

	public SearchAdapter(Context ctx, List<ComStaff> list, ListView listview) {
		this.listview = listview;
		inflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
		this.comStaffList = list;
	}

	public SearchAdapter(Context ctx, List<ComStaff> list, ListView listview,
			ArrayList<ComStaff> upList, ArrayList<ComStaff> hasSelectedList_nochange) {
		this.listview = listview;
		inflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
		this.comStaffList = list;
		this.hasSelectedList = upList;
		this.hasSelectedList_nochange = hasSelectedList_nochange;
		if(this.hasSelectedList_nochange==null){
			this.hasSelectedList_nochange = new ArrayList<ComStaff>();
		}
	}

	public void refresh(List<ComStaff> list) {
		this.comStaffList = list;
		notifyDataSetChanged();
	}

	public void refresh(List<ComStaff> list, ArrayList<ComStaff> upList,
			ArrayList<ComStaff> hasSelectedList_nochange) {
		this.comStaffList = list;
		this.hasSelectedList = upList;
		this.hasSelectedList_nochange = hasSelectedList_nochange;
		if(this.hasSelectedList_nochange==null){
			this.hasSelectedList_nochange = new ArrayList<ComStaff>();
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		CircularImage headView;
		TextView nameTV = null;
		ImageView checkview;
		boolean isChecked = false;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data is set.
		return comStaffList != null ? comStaffList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return comStaffList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.expandlistview_child_item,
					null);
			viewHolder.headView = (CircularImage) convertView.findViewById(R.id.comstaff_head_view);
			viewHolder.nameTV = (TextView) convertView
					.findViewById(R.id.comstaff_name);
			viewHolder.checkview = (ImageView) convertView.findViewById(R.id.checkview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ComStaff comstaff = (ComStaff) getItem(position);
		// 设置items的文本
		viewHolder.nameTV.setText(comstaff.getUsername());
		// The default face is set before the loader is asked for the avatar, so a recycled row
		// does not keep the previous person's image while the new one loads.
		viewHolder.headView.setImageResource(R.drawable.face);
		UniversalImageLoader.getInstance().displayImage(
				Utils.getSmallHeadUrl(comstaff.getAvtar_path()),
				viewHolder.headView);
		// The checked flag on the ComStaff object itself is rebuilt on each bind: it is reset to
		// false, then set if either selection list holds an entry with the same user id.
		comstaff.setChecked(false);
		if (hasSelectedList != null)
		for (ComStaff com : hasSelectedList) {
			if (com.getUser_id() == comstaff.getUser_id()) {
				comstaff.setChecked(true);
				break;
			}
		}
		for (ComStaff com : hasSelectedList_nochange) {
			if (com.getUser_id() == comstaff.getUser_id()) {
				comstaff.setChecked(true);
				break;
			}
		}
		if (comstaff.isChecked())
			viewHolder.checkview.setImageResource(R.drawable.checked);
		else {
			// Clearing the bitmap removes a check mark that a recycled row may still show.
			viewHolder.checkview.setImageBitmap(null);
		}
		return convertView;
	}

	public Filter getFilter() {
		Filter filter = new Filter() {
			// 运行在UI线程中,获取刷选结果
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// publishResults runs on the UI thread, so the list is swapped and redrawn there;
				// the cast matches the list of ComStaff that performFiltering stores.
				comStaffList = ((List<ComStaff>) results.values);
				notifyDataSetChanged();
			}

			// 后台线程中 ,保存过滤的结果
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				List<ComStaff> datalist = new ArrayList<ComStaff>();
				// Null, empty or whitespace-only text gives an empty list, so clearing the search
				// shows no rows rather than all staff. For example, text "  li " queries the DAO
				// with "li".
				if (prefix != null && prefix.toString().trim().length() > 0) {
					datalist = SQLComStaffDao.getInstance(ctx).getSortResult(
							prefix.toString().trim());
				}
				results.values = datalist;
				results.count = datalist.size();

				return results;
			}
		};

		return filter;
	}

	public List<ComStaff> getComStaffList() {
		return comStaffList;
	}

}
