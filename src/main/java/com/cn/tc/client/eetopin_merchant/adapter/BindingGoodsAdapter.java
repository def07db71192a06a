/*
 * Lists goods items with a thumbnail, name, price and bonus, the last two prefixed with "￥", and
 * reports the position of a tapped row to the listener given at construction. It keeps its own
 * list, which starts empty and is refilled by copying in refresh. Changes to the caller's list
 * therefore appear only after refresh is called again.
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
import com.cn.tc.client.eetopin_merchant.activity.BindGoodsListActivity;
import com.cn.tc.client.eetopin_merchant.entity.GoodsItem;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.util.ArrayList;

public class BindingGoodsAdapter extends BaseAdapter {
	
	private Context context ;
	private ArrayList<GoodsItem> datalist ;
	private BindGoodsListActivity.OnGoodsSelectedListener onItemClick;
	
	public BindingGoodsAdapter(
			Context context ,BindGoodsListActivity.OnGoodsSelectedListener onItemClick
			) {
		this.context = context ;
		this.datalist = new ArrayList<>();
		this.onItemClick = onItemClick;
	}
	
	/**
	 * A null argument is ignored and the current rows stay as they are, while an empty list clears
	 * every row.
	 */
	public void refresh(ArrayList<GoodsItem> datalist){
		if (datalist!=null) {
			this.datalist.clear();
			this.datalist.addAll(datalist);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GoodsItem item = datalist.get(position);
		ViewHolder vh = null;
		
		if (convertView==null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_listview_item, null);
			
			vh.img = (ImageView)convertView.findViewById(R.id.goods_imgae);
			vh.name = (TextView)convertView.findViewById(R.id.goods_title);
			vh.price = (TextView)convertView.findViewById(R.id.goods_price);
			vh.bonus = (TextView)convertView.findViewById(R.id.goods_bonus);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The default image is set before any load so a recycled row never keeps the previous
		// item's picture.
		vh.img.setImageResource(R.drawable.chat_default_img);
		
		// The image field may hold several comma-separated addresses, and only the first one is
		// loaded, at middle size. For example, "a.jpg,b.jpg" loads the middle-size URL built from
		// "a.jpg".
		if (!TextUtils.isEmpty(item.getGoods_img())) {
			String[] address_str = item.getGoods_img().split(",");
			UniversalImageLoader.getInstance().displayImage(
					CommonUtils.getMiddleAvatarUrl(address_str[0]), vh.img);
		}
		
		vh.name.setText(item.getGoods_name());
		vh.price.setText("￥"+item.getPrice());
		vh.bonus.setText("￥"+item.getBonus());

		// The listener is set again on every bind so that a recycled row reports its current
		// position. Only the position is passed on, so the caller must map it to an item in its
		// own data.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClick.onGoodsSelected(position);
			}
		});

		return convertView;
	}
	
	class ViewHolder{
		ImageView img;
		TextView name;
		TextView price;
		TextView bonus;
	}
	
}
