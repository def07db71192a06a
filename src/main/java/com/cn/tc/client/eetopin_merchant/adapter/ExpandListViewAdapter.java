/*
 * Feeds an ExpandableListView with departments as groups and their staff as children, for picking
 * staff. Each ExpandData supplies one group and its ComStaff list. getGroupView draws the
 * department row with a direction arrow, a fallback name and a child count, while getChildView
 * draws a staff row with avatar, name and check mark. Check marks come from two caller-supplied
 * lists, selectedList and selectedList_nochange, matched by user id every time a row is drawn, and
 * clickItem toggles one row's flag and icon. The refrsh methods replace the data and trigger a
 * redraw.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.entity.ExpandData;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExpandListViewAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ExpandListViewAdapter";

	private Context ctx = null;
	private ExpandableListView listview;
	private LayoutInflater inflater = null;

	/**
	 * Owned copy: the constructors and refrsh clear it and add the given items, so later changes
	 * to the caller's list are not seen until refrsh is called again.
	 */
	private ArrayList<ExpandData> datalist = new ArrayList<ExpandData>();
	/**
	 * The constructors and refrsh assign these lists by reference rather than copying them, so the
	 * caller's list and this field are the same object. Null arguments are replaced with empty
	 * lists, so the fields are never null.
	 */
	private ArrayList<ComStaff> selectedList = new ArrayList<ComStaff>();
	private ArrayList<ComStaff> selectedList_nochange = new ArrayList<ComStaff>();

	/**
	 * Leaves both selection lists empty, so every child row is drawn without a check mark.
	 */
	public ExpandListViewAdapter(Context ctx, ExpandableListView listview, List<ExpandData> datalist) {
		this.listview = listview;
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.datalist.clear();
		this.datalist.addAll(datalist);
	}

	public ExpandListViewAdapter(Context ctx, ExpandableListView listview, List<ExpandData> datalist, ArrayList<ComStaff> selectedList,
			ArrayList<ComStaff> hasSelectedList_noChange) {
		this.listview = listview;
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.datalist.clear();
		this.datalist.addAll(datalist);

		this.selectedList = selectedList;
		if (this.selectedList == null) {
			this.selectedList = new ArrayList<ComStaff>();
		}

		this.selectedList_nochange = hasSelectedList_noChange;
		if (this.selectedList_nochange == null) {
			this.selectedList_nochange = new ArrayList<ComStaff>();
		}
	}

	/**
	 * Replaces only the department data; the selection lists set earlier are kept.
	 */
	public void refrsh(List<ExpandData> datalist) {
		this.datalist.clear();
		this.datalist.addAll(datalist);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the data and both selection lists in one step, with the same null-to-empty rule as
	 * the constructor, then redraws once.
	 */
	public void refrsh(List<ExpandData> datalist, ArrayList<ComStaff> selectedList, ArrayList<ComStaff> hasSelectedList_noChange) {
		this.datalist.clear();
		this.datalist.addAll(datalist);
		this.selectedList = selectedList;
		if (this.selectedList == null) {
			this.selectedList = new ArrayList<ComStaff>();
		}

		this.selectedList_nochange = hasSelectedList_noChange;
		if (this.selectedList_nochange == null) {
			this.selectedList_nochange = new ArrayList<ComStaff>();
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class DepartmentViewHolder {
		TextView tv = null;
		ImageView arrowView = null;
		TextView count_tv = null;
		View line_view = null;
	}

	/**
	 * 孩子ViewHolder
	 */
	class ChildViewHolder {
		TextView nameTV = null;
		CircularImage headView = null;
		ImageView checkView = null;
		boolean isChecked = false;
		View childLine = null;
	}

	/**
	 * 取得关联到一个特定的子地位的数据对象
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// ArrayList.get throws IndexOutOfBoundsException for a position outside the current data;
		// the list view asks only for positions within getGroupCount and getChildrenCount.
		return datalist.get(groupPosition).getmComStaffList().get(childPosition);
	}

	/**
	 * 取得在给定组指定的孩子的特征ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 获取一个视图，显示指定一组子地位的数据
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.expandlistview_child_item, null);
			viewHolder.headView = (CircularImage) convertView.findViewById(R.id.comstaff_head_view);
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.comstaff_name);
			viewHolder.checkView = (ImageView) convertView.findViewById(R.id.checkview);
			viewHolder.childLine = (View) convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		ComStaff comstaff = (ComStaff) getChild(groupPosition, childPosition);

		// The flag is cleared first because an earlier draw may have left it set; it ends true
		// only if a user id match is found below.
		comstaff.setChecked(false);

		viewHolder.nameTV.setText(comstaff.getUsername());
		viewHolder.headView.setImageResource(R.drawable.face);
		UniversalImageLoader.getInstance().displayImage(Utils.getSmallHeadUrl(comstaff.getAvtar_path()), viewHolder.headView);

		// A match marks both the displayed staff object and the list entry, and stops the loop;
		// entries that do not match leave the flag false. For example, with ids 3 and 7 selected,
		// a row for user 7 ends checked on the second entry, and a row for user 5 stays unchecked.
		if (selectedList.size() > 0) {
			for (ComStaff com1 : selectedList) {
				if (com1.getUser_id() == comstaff.getUser_id()) {
					comstaff.setChecked(true);
					com1.setChecked(true);
					break;
				} else {
					comstaff.setChecked(false);
				}
			}

			if (comstaff.isChecked()) {
				viewHolder.checkView.setImageResource(R.drawable.checked);
			} else {
				viewHolder.checkView.setImageBitmap(null);
			}
		} else {
			viewHolder.checkView.setImageBitmap(null);
		}

		// Runs after the selectedList check, so a match here adds a check mark but never removes
		// one set above; the icon is set again from the combined flag.
		if (selectedList_nochange.size() > 0) {
			for (ComStaff com1 : selectedList_nochange) {

				if (com1.getUser_id() == comstaff.getUser_id()) {
					comstaff.setChecked(true);
					com1.setChecked(true);
					break;
				}
			}

			if (comstaff.isChecked()) {
				viewHolder.checkView.setImageResource(R.drawable.checked);
			} else {
				viewHolder.checkView.setImageBitmap(null);
			}
		}

		// The divider under the last child of a group is hidden; with 4 staff, only childPosition
		// 3 loses it.
		if (childPosition == datalist.get(groupPosition).getmComStaffList().size() - 1) {
			viewHolder.childLine.setVisibility(View.GONE);
		} else {
			viewHolder.childLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 返回子项数量
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return datalist.get(groupPosition).getmComStaffList().size();

	}

	// Group

	/**
	 * 返回与给定的父组位置关联的数据
	 */

	@Override
	public Object getGroup(int groupPosition) {
		return datalist.get(groupPosition);
	}

	/**
	 * 返回的父项(组)的数目
	 */
	@Override
	public int getGroupCount() {
		return datalist.size();
	}

	/**
	 * 获取指定组位置的ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// The department id serves as the group id, whereas children use their position;
		// hasStableIds still reports false.
		return datalist.get(groupPosition).getDepartmentId();
	}

	/**
	 * 返回一个组所指定的组位置视图。这个方法是在每一个之前调用一次 组被显示。返回应该将扩展列表视图适当的组中包含的数据。
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DepartmentViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new DepartmentViewHolder();
			convertView = inflater.inflate(R.layout.expandlistview_group_item, null);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.department_title);
			viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.department_arrow);
			viewHolder.count_tv = (TextView) convertView.findViewById(R.id.department_count);
			viewHolder.line_view = convertView.findViewById(R.id.department_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DepartmentViewHolder) convertView.getTag();
		}

		// The line is reset to visible before branching because a recycled group view may arrive
		// with it hidden from an expanded state.
		viewHolder.line_view.setVisibility(View.VISIBLE);
		if (isExpanded) {
			viewHolder.arrowView.setImageBitmap(null);
			viewHolder.arrowView.setImageResource(R.drawable.department_arrow_down);
			viewHolder.line_view.setVisibility(View.GONE);
		} else {
			viewHolder.arrowView.setImageBitmap(null);
			viewHolder.arrowView.setImageResource(R.drawable.department_arrow_right);
		}

		String departmentName = ((ExpandData) getGroup(groupPosition)).getDepartmentName();
		// A null or empty department name is replaced with a fixed fallback label.
		if (TextUtils.isEmpty(departmentName)) {
			departmentName = "未分组";
		}
		int departmentCount = getChildrenCount(groupPosition);
		viewHolder.tv.setText(departmentName);
		viewHolder.count_tv.setText(departmentCount + "");

		return convertView;
	}

	/**
	 * Gets whether or not the child and group IDs are stable across changes to
	 * the underlying data.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 可以让某只选中于它的位置的孩子吗?
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * v must be a row built by getChildView, since its tag is cast to ChildViewHolder. The
	 * ComStaff flag is flipped and the icon updated in place before the list is asked to redraw.
	 */
	public void clickItem(View v, int groupPosition, int childPosition, String action, boolean check) {
		ChildViewHolder childHolder = (ChildViewHolder) v.getTag();

		ComStaff comstaff = (ComStaff) getChild(groupPosition, childPosition);

		if (!comstaff.isChecked()) {

			comstaff.setChecked(true);
			childHolder.checkView.setImageResource(R.drawable.checked);
		} else {
			comstaff.setChecked(false);
			childHolder.checkView.setImageBitmap(null);
		}
		notifyDataSetChanged();

	}

}
