/*
 * Backs an expandable list where each group is a department (ExpandData) and each child is one of
 * its staff members (ComStaff). Group rows show the department name, its staff count and an arrow
 * for the expanded state. Child rows show name, avatar and a check mark. A child is checked when
 * its user id matches an entry in either the checked or the picked list. Rendering writes that
 * result into the ComStaff objects and into the matching list entries, so the checked flags depend
 * on which rows have been bound.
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
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ExpandableContactsAdapter extends BaseExpandableListAdapter {
	private ExpandableListView listView;
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<ExpandData> data = new ArrayList<ExpandData>();
	private ArrayList<ComStaff> checkedStaff;
	private ArrayList<ComStaff> pickedStaff;

	/**
	 * The department list is copied into the adapter's own list; the two staff lists are kept by
	 * reference, and null becomes an empty list so getChildView can iterate without checks.
	 */
	public ExpandableContactsAdapter(Context context,
			ExpandableListView listView, List<ExpandData> data,
			ArrayList<ComStaff> checkedS, ArrayList<ComStaff> pickedS) {
		this.listView = listView;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data.clear();
		this.data.addAll(data);
		this.checkedStaff = checkedS;
		if (this.checkedStaff == null) {
			this.checkedStaff = new ArrayList<ComStaff>();
		}
		this.pickedStaff = pickedS;
		if (this.pickedStaff == null) {
			this.pickedStaff = new ArrayList<ComStaff>();
		}
	}

	public void setData(List<ExpandData> data) {
		this.data.clear();
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Same contract as the constructor: data is copied, staff lists are referenced, null lists
	 * become empty, then the view refreshes.
	 */
	public void setDataAndStaff(List<ExpandData> data,
			ArrayList<ComStaff> checkedS, ArrayList<ComStaff> pickedS) {
		this.data.clear();
		this.data.addAll(data);
		this.checkedStaff = checkedS;
		if (this.checkedStaff == null) {
			this.checkedStaff = new ArrayList<ComStaff>();
		}
		this.pickedStaff = pickedS;
		if (this.pickedStaff == null) {
			this.pickedStaff = new ArrayList<ComStaff>();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getmComStaffList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.expandlistview_child_item,
					null);
			childViewHolder.avatarView = (CircularImage) convertView
					.findViewById(R.id.comstaff_head_view);
			childViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.comstaff_name);
			childViewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.checkview);
			childViewHolder.lineView = (View) convertView
					.findViewById(R.id.line);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		ComStaff comStaff = (ComStaff) getChild(groupPosition, childPosition);
		// The flag is reset first because the same ComStaff may be bound again after the selection
		// lists change.
		comStaff.setChecked(false);

		// name
		childViewHolder.nameView.setText(comStaff.getUsername());

		// pic
		childViewHolder.avatarView.setImageResource(R.drawable.face);
		// The avatar path goes through CommonUtils.getSmallAvatarUrl before loading, with the face
		// drawable as placeholder.
		ImageLoaderHelper.getInstance().display(
				CommonUtils.getSmallAvatarUrl(comStaff.getAvtar_path()),
				childViewHolder.avatarView);

		// Linear search by user id; on a match both the displayed staff and the list entry get
		// checked = true, so a later read of checkedStaff sees which entries are on screen.
		if (checkedStaff.size() > 0) {
            for (ComStaff staff : checkedStaff) {
                if (staff.getUser_id() == comStaff.getUser_id()){
                    comStaff.setChecked(true);
                    staff.setChecked(true);
                    break;
                }
                comStaff.setChecked(false);
            }
			// Because the check mark is always set or cleared here, a recycled row never keeps a
			// stale mark.
			if (comStaff.isChecked()) {
				childViewHolder.checkView.setImageResource(R.drawable.checked);
			} else {
				childViewHolder.checkView.setImageBitmap(null);
			}
		} else {
			childViewHolder.checkView.setImageBitmap(null);
		}

		// This block runs only when pickedStaff is non-empty and never clears the flag, so a staff
		// member already checked by the block above stays checked. For example, user 7 in
		// checkedStaff but not in pickedStaff still shows the mark.
		if (pickedStaff.size() > 0) {
			for (ComStaff staff : pickedStaff) {
				if (staff.getUser_id() == comStaff.getUser_id()) {
					comStaff.setChecked(true);
					staff.setChecked(true);
					break;
				}
			}

			if (comStaff.isChecked()) {
				childViewHolder.checkView.setImageResource(R.drawable.checked);
			} else {
				childViewHolder.checkView.setImageBitmap(null);
			}
		}
		// The divider is hidden under the last child of each group; with 5 staff, child 4 has no
		// line.
		if (childPosition == data.get(groupPosition).getmComStaffList().size() - 1) {
			childViewHolder.lineView.setVisibility(View.GONE);
		} else {
			childViewHolder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).getmComStaffList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids come from the department id, while hasStableIds reports false, so the list
		// does not rely on them across data changes.
		return data.get(groupPosition).getDepartmentId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		if (null == convertView) {
			groupViewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.expandlistview_group_item,
					null);
			groupViewHolder.titleView = (TextView) convertView
					.findViewById(R.id.department_title);
			groupViewHolder.arrowView = (ImageView) convertView
					.findViewById(R.id.department_arrow);
			groupViewHolder.countView = (TextView) convertView
					.findViewById(R.id.department_count);
			groupViewHolder.lineView = (View) convertView
					.findViewById(R.id.department_line);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The divider is reset to visible first because a recycled group row may have been hidden
		// by the expanded branch.
		groupViewHolder.lineView.setVisibility(View.VISIBLE);
		if (isExpanded) {
			groupViewHolder.arrowView.setImageBitmap(null);
			groupViewHolder.arrowView
					.setImageResource(R.drawable.department_arrow_down);
			// An expanded group hides its own divider, since its first child row follows directly.
			groupViewHolder.lineView.setVisibility(View.GONE);
		} else {
			groupViewHolder.arrowView.setImageBitmap(null);
			groupViewHolder.arrowView
					.setImageResource(R.drawable.department_arrow_right);
		}
		String title = ((ExpandData)getGroup(groupPosition)).getDepartmentName();
		// A department with a null or empty name gets a fixed "ungrouped" label.
		if (TextUtils.isEmpty(title)) {
			title = "未分组";
		}
		int count = getChildrenCount(groupPosition);
		groupViewHolder.titleView.setText(title);
		// The count is the number of children in this group's staff list, shown whether or not the
		// group is expanded.
		groupViewHolder.countView.setText(count + "");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildViewHolder {
		TextView nameView = null;

		CircularImage avatarView = null;

		ImageView checkView = null;

		boolean checked = false;

		View lineView = null;
	}

	class GroupViewHolder {
		TextView titleView = null;
		ImageView arrowView = null;
		TextView countView = null;
		View lineView = null;
	}

}
