/*
 * Supplies one list row per image bucket, showing the bucket's first image as its cover, the
 * bucket name, its count in parentheses and a badge with how many of its images are selected. The
 * bucket list is held by reference and is replaced as a whole by refresh, which then asks the
 * attached view to redraw. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.ImageBucket;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 图集数据适配器
 */
public class AlbumSelectAdapter extends BaseAdapter
{

	private Activity context;
	private ArrayList<ImageBucket> bucketList;

	public AlbumSelectAdapter()
	{

	}

	public AlbumSelectAdapter(Activity context, ArrayList<ImageBucket> bList)
	{
		this.context = context;
		this.bucketList = bList;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to it show up once the
	 * view redraws.
	 */
	public void refresh(ArrayList<ImageBucket> bList)
	{
		this.bucketList = bList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return bucketList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return bucketList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		ImageBucket imageBucket = bucketList.get(position);

		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// holder back from the tag, so the tag must always hold a ViewHolder.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.album_item_layout, null);
			
			viewHolder.album_item_image = (ImageView) convertView
					.findViewById(R.id.album_item_image);
			viewHolder.album_item_text = (TextView) convertView
					.findViewById(R.id.album_item_text);
			viewHolder.album_item_text_num = (TextView) convertView
					.findViewById(R.id.album_item_text_num);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.album_item_text_selected_num);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int orientation = imageBucket.imageList.get(0).orientation;
		// The placeholder goes in first so a recycled row does not keep showing the previous
		// bucket's cover while the loader fetches the new one.
		viewHolder.album_item_image.setImageResource(R.drawable.img_no_found);
		// The cover is taken from the first image of the bucket, so each bucket passed in is
		// expected to hold at least one image.
		UniversalImageLoader.getInstance().displayImage(
				bucketList.get(position).imageList.get(0).imagePath,
				viewHolder.album_item_image);
		viewHolder.album_item_text.setText(bucketList.get(position).bucketName);
		viewHolder.album_item_text_num.setText("("
				+ bucketList.get(position).count + ")");
		int selected_num = bucketList.get(position).selectedNum;
		// For example, selectedNum 3 shows the badge with "3", while 0 hides it with GONE so it
		// takes no space in the row.
		if (selected_num > 0)
		{
			viewHolder.num.setVisibility(View.VISIBLE);
			viewHolder.num.setText(selected_num + "");
		}
		else
		{
			viewHolder.num.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder
	{
		private ImageView album_item_image;
		private TextView album_item_text;
		private TextView album_item_text_num;

		private TextView num;
	}
}
