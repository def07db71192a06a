/*
 * Fills a grid of group members, including two sentinel entries whose global user id is "+" or
 * "-", which draw add and remove buttons. Subtract mode, set through setState, hides both buttons
 * and shows a minus badge on ordinary members. The first position is an exception: it carries a
 * host mark instead of the badge. The member whose user id equals customerUserid never shows the
 * badge either.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.UserInfo;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.util.ArrayList;

public class JYGroupMemberAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserInfo> memList;
	private boolean is_subtract = false;
	private String customerUserid = "";

	public JYGroupMemberAdapter(Context context, ArrayList<UserInfo> memList, String customerUserid) {
		this.mContext = context;
		this.memList = memList;
		this.customerUserid = customerUserid;
	}

	/**
	 * Only stores the flag; the caller must call notifyDataSetChanged before visible rows change.
	 */
	public void setState(boolean state) {
		this.is_subtract = state;
	}

	@Override
	public int getCount() {
		return memList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return memList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		UserInfo userInfo = memList.get(position);

		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_setting_member_gridview_item, null);
			viewholder.head_image = (ImageView) convertView.findViewById(R.id.group_member_imageview_headimage);
			viewholder.host_mark = (ImageView) convertView.findViewById(R.id.group_host_mark_imageview);
			viewholder.minus_icon = (ImageView) convertView.findViewById(R.id.group_member_minus_icon);
			viewholder.nickname = (TextView) convertView.findViewById(R.id.group_member_nickname);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Avatar and nickname are reset first because a recycled view may still hold another
		// member's image or name.
		viewholder.head_image.setImageResource(R.drawable.face);
		viewholder.nickname.setText(null);
		if (userInfo.getGlobal_user_id().equals("+")) {
			viewholder.head_image.setImageResource(R.drawable.add);
			viewholder.minus_icon.setVisibility(View.GONE);

			// The whole cell view is hidden in subtract mode and made visible again in the member
			// branch, since the same view can be recycled between sentinel and member positions.
			convertView.setVisibility(is_subtract ? View.GONE : View.VISIBLE);
		} else if (userInfo.getGlobal_user_id().equals("-")) {
			viewholder.head_image.setImageResource(R.drawable.minus);
			viewholder.minus_icon.setVisibility(View.GONE);

			convertView.setVisibility(is_subtract ? View.GONE : View.VISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			viewholder.nickname.setText(userInfo.getNick_name());
			viewholder.minus_icon.setVisibility(is_subtract ? View.VISIBLE : View.GONE);

			UniversalImageLoader.getInstance().displayImage(CommonUtils.getMiddleAvatarUrl(userInfo.getAvatar()), viewholder.head_image);
		}

		// Position 0 always shows the host mark and never the minus badge, whatever its entry.
		if (position == 0) {
			viewholder.host_mark.setVisibility(View.VISIBLE);
			viewholder.minus_icon.setVisibility(View.GONE);
		} else {
			viewholder.host_mark.setVisibility(View.GONE);
		}

		// Applied last, so it overrides the subtract-mode badge: the member matching
		// customerUserid never shows the minus icon.
		if (!TextUtils.isEmpty(customerUserid)) {
			if (customerUserid.equals(userInfo.getUser_id())) {
				viewholder.minus_icon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView head_image;
		ImageView host_mark;
		ImageView minus_icon;
		TextView nickname;
	}

}
