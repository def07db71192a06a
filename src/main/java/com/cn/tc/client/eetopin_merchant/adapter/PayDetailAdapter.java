/*
 * Shows payment records as rows of card number, receive time and amount. Rows are copied from the
 * list passed to setItems, and the receive time is stored in seconds and formatted as a date-time
 * string.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.PayDetailItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PayDetailAdapter extends BaseAdapter {
	private ArrayList<PayDetailItem> items = new ArrayList<PayDetailItem>();
	private Context context;

	public PayDetailAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList<PayDetailItem> items) {
		// A null list is ignored, leaving the current rows and the display unchanged; an empty
		// list clears them.
		if (items == null) {
			return;
		}
		this.items.clear();
		this.items.addAll(items);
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

	class PayDetailViewHolder {
		TextView cardNoView;
		TextView timeView;
		TextView amountView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayDetailItem item = items.get(position);
		PayDetailViewHolder  holder = null;
		if (convertView == null) {
			holder = new PayDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pay_detail_item, null);
			holder.cardNoView = (TextView) convertView.findViewById(R.id.pay_detail_item_cardno);
			holder.timeView = (TextView) convertView.findViewById(R.id.pay_detail_item_time);
			holder.amountView = (TextView) convertView.findViewById(R.id.pay_detail_item_amount);
			convertView.setTag(holder);
		} else {
			holder = (PayDetailViewHolder) convertView.getTag();
		}
		
		long receive_time = item.getReceive_time();
		// A new formatter per row uses the device's default locale and time zone.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Seconds are turned into milliseconds for Date; for example 1500 becomes 1,500,000. The
        // multiplication is done in long arithmetic because receive_time is a long.
        holder.timeView.setText(sdf1.format(new Date(receive_time * 1000)));
        holder.cardNoView.setText(item.getCard_no());
        // The amount is shown exactly as the item provides it, with no number formatting.
        holder.amountView.setText(item.getAmount());
		return convertView;
	}
}
