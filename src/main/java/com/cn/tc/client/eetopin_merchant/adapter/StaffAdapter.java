/*
 * Lists company staff with an avatar, a name and a check mark, and lets a search query replace the
 * list with database matches. A member is marked when their user id appears in either
 * selectedStaffs or checkedStaffs; getView recomputes this on every bind and writes it into the
 * ComStaff's checked flag. updateStaffs swaps all three lists at once, while the Filter replaces
 * only staffList, so an empty or blank query yields an empty list rather than the full roster.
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
import com.cn.tc.client.eetopin_merchant.dao.ComStaffDao;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class StaffAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<ComStaff> staffList = null;
	/**
	 * Non-null after the constructor or updateStaffs; selectedStaffs gets no such default and is
	 * iterated in getView, so callers must pass a list.
	 */
	private ArrayList<ComStaff> checkedStaffs = null;
	ArrayList<ComStaff> selectedStaffs = null;
	private ListView listView;

	public StaffAdapter(Context context, List<ComStaff> staffList,
			ListView listView, ArrayList<ComStaff> selectedStaffs,
			ArrayList<ComStaff> checkedStaffs) {
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.staffList = staffList;
		this.selectedStaffs = selectedStaffs;
		this.checkedStaffs = checkedStaffs;
		if (this.checkedStaffs == null) {
			this.checkedStaffs = new ArrayList<ComStaff>();
		}
	}

	public void updateStaffs(List<ComStaff> staffs,
			ArrayList<ComStaff> selectedStaffs,
			ArrayList<ComStaff> checkedStaffs) {
		this.staffList = staffs;
		this.selectedStaffs = selectedStaffs;
		this.checkedStaffs = checkedStaffs;
		if (this.checkedStaffs == null) {
			this.checkedStaffs = new ArrayList<ComStaff>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// staffList may be passed in as null, and a count of 0 then keeps the list empty.
		if (this.staffList != null) {
			return staffList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return staffList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new StaffViewHolder();
			convertView = inflater.inflate(R.layout.expandlistview_child_item,
					null);
			viewHolder.headView = (CircularImage) convertView
					.findViewById(R.id.comstaff_head_view);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.comstaff_name);
			viewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.checkview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StaffViewHolder) convertView.getTag();
		}

		ComStaff staff = (ComStaff) getItem(position);
		viewHolder.nameView.setText(staff.getUsername());
		viewHolder.headView.setImageResource(R.drawable.face);
		// 显示缩略头像
		ImageLoaderHelper.getInstance().display(
				CommonUtils.getSmallAvatarUrl(staff.getAvtar_path()),
				viewHolder.headView);

		// Reset first because the same ComStaff objects are bound again and again; without it a
		// member removed from both lists would stay checked.
		staff.setChecked(false);
		for (ComStaff selectedStaff : selectedStaffs) {
			if (selectedStaff.getUser_id() == staff.getUser_id()) {
				staff.setChecked(true);
				break;
			}
		}

		for (ComStaff checkedStaff : checkedStaffs) {
			if (checkedStaff.getUser_id() == staff.getUser_id()) {
				staff.setChecked(true);
				break;
			}
		}

		if (staff.isChecked()) {
			viewHolder.checkView.setImageResource(R.drawable.checked);
		} else {
			// Clearing the bitmap removes a mark left on a recycled row.
			viewHolder.checkView.setImageBitmap(null);
		}

		return convertView;
	}

	// 获取过滤器
	public Filter getFilter() {
		return new Filter() {
			// Filter runs this on a worker thread, so the database search does not block the UI;
			// publishResults then runs on the UI thread.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				List<ComStaff> staffs = new ArrayList<ComStaff>();
				// 满足搜索条件的分组
				if (constraint == null || constraint.toString().trim().length() <= 0) {
					staffs = new ArrayList<ComStaff>();
					filterResults.values = staffs;
					filterResults.count = staffs.size();
				} else {
					staffs = ComStaffDao.getInstance(context).searchStaff(constraint.toString().trim());
					filterResults.values = staffs;
					filterResults.count = staffs.size();
				}
				
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The unchecked cast relies on values holding the List built in performFiltering;
				// the selection lists are left untouched.
				staffList = (List<ComStaff>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	class StaffViewHolder {
		CircularImage headView;
		TextView nameView = null;
		ImageView checkView;
		boolean checked = false;
	}
	
	public List<ComStaff> getStaffList(){
		return this.staffList;
	}
}
