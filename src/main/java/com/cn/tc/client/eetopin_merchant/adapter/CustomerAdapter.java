/*
 * Lists customers grouped either by first letter or by last-login date, showing a section header
 * on a row only when its key differs from the previous row's. Since only neighbors are compared,
 * grouping is correct only when the list is ordered by the active key. updateData swaps the list
 * and the grouping mode and refreshes. Tapping a row opens ContactDetailActivity with that
 * customer.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ContactDetailActivity;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.ArrayList;

public class CustomerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list reference, not a copy; updateData replaces the reference.
	 */
	private ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
	/**
	 * True groups by getFirstletter; false groups by the formatted login date.
	 */
	private boolean byFirstLetter = true;
	private ListView listView;

	public CustomerAdapter(Context context, ListView listView, ArrayList<CustomerInfo> customers,
			boolean byFirstLetter) {
		this.context = context;
		this.listView = listView;
		this.customers = customers;
		this.byFirstLetter = byFirstLetter;
	}

	public void updateData(ArrayList<CustomerInfo> customers, boolean byFirstLetter) {
		this.customers = customers;
		this.byFirstLetter = byFirstLetter;
		notifyDataSetChanged();
	}

	public int getCount() {
		return customers.size();
	}

	public Object getItem(int position) {
		return customers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomerHolder holder;
		final CustomerInfo customer = customers.get(position);

 		// Inflates and caches views only for new rows; recycled rows reuse the holder from the
 		// tag.
 		if (convertView == null) {
 			holder = new CustomerHolder();
 			convertView = LayoutInflater.from(this.context).inflate(R.layout.customer_listview_item, null);
			holder.customerLayout = (LinearLayout) convertView.findViewById(R.id.customerLinearLayout);
			holder.avatarView = (CircularImage) convertView.findViewById(R.id.comstaff_head_view);
			holder.nameText = (TextView) convertView.findViewById(R.id.comstaff_name);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.vipImageView);
			holder.divider = convertView.findViewById(R.id.line);
			holder.letterText = (TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(holder);
		} else {
			holder = (CustomerHolder) convertView.getTag();
		}

		String section; // 分组数据
		String previewSection; // 前一条数据
		// 按照首字母分组
		if (byFirstLetter) {
			// 获取首字母
			section = customer.getFirstletter();
			// 获取前一条数据首字母
			previewSection = "";
			// The first row compares against an empty string, so any non-empty section gives it a
			// header.
			if (position - 1 >= 0) {
				previewSection = customers.get(position - 1).getFirstletter();
			}
		} else {
			// 按登录日期分组
			// 获取分组日期
			section = formatLoginDate(customer.getLogin_time());
			// 获取前一条数据分组日期
			previewSection = "";
			if (position - 1 >= 0) {
				previewSection = formatLoginDate(customers.get(position - 1).getLogin_time());
			}
		}

		// For example, first letters A, A, B show headers on rows 0 and 2 only.
		if (!previewSection.equals(section)) {
			holder.letterText.setVisibility(View.VISIBLE);
			holder.letterText.setText(section);
		} else {
			holder.letterText.setVisibility(View.GONE);
		}

		// 联系人名称
		// 联系人显示名称
		if (!TextUtils.isEmpty(customer.getNickName())) {
			// Falls back to the mobile number when the nickname is null or empty.
			holder.nameText.setText(customer.getNickName());
		} else {
			holder.nameText.setText(customer.getMobile());
		}

		// vip标记
		if (customer.getShop_vip_state() >= 1) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}

		// 头像
		holder.avatarView.setImageResource(R.drawable.face);
		String avatarUrl = CommonUtils.getSmallAvatarUrl(customer.getAvtar_path());
		ImageLoaderHelper.getInstance().display(avatarUrl, holder.avatarView);
		
		// A new listener on each bind captures the customer shown now, so a recycled row opens the
		// right contact.
		holder.customerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(context, ContactDetailActivity.class);
				infoIntent.putExtra("CONTACT_DETAIL", customer);
				context.startActivity(infoIntent);
			}
		});

		return convertView;
	}

	// 格式化最后登录日期
	private String formatLoginDate(long loginTime) {
		// A login time of 0 returns this fixed label, so all such customers fall into one shared
		// date group.
		String lastLogin = "0000年00月00日";
		if (loginTime == 0) {
			return lastLogin;
		}
		return TimeFormatter.formatDateWithDayLabel(loginTime);
	}

	class CustomerHolder {
		LinearLayout customerLayout = null;
		TextView letterText = null;
		TextView nameText = null;
		CircularImage avatarView = null;
		ImageView vipIcon = null;
		boolean selected = false;
		View divider = null;
	}
}
