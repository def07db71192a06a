/*
 * Binds each TopicComment to a recycled row showing its avatar, author name, formatted time,
 * face-expanded text and an optional first picture. getView reuses row views through the
 * ViewHodler cached in each view's tag, so every field is reset on every bind. Tapping the picture
 * calls goImgActivity, which passes all of the comment's picture paths to ImgSwitchActivity.
 * refresh swaps in a new list and redraws.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ImgSwitchActivity;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.entity.TopicComment;
import com.cn.tc.client.eetopin_merchant.utils.ReplaceAllFace;
import com.cn.tc.client.eetopin_merchant.utils.TimeUtils;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;

import java.util.List;

public class TopicDetailCommentAdapter extends BaseAdapter {
	private List<TopicComment> datalist;
	private Context context;
	private ScrollView scrollview;

	public TopicDetailCommentAdapter(Context context,
			List<TopicComment> dataList, ScrollView scrollview) {
		this.context = context;
		this.datalist = dataList;
		this.scrollview = scrollview;
	}

	/**
	 * The list is replaced by reference, not copied, so later changes the caller makes to it show
	 * up on the next redraw.
	 */
	public void refresh(List<TopicComment> datalist) {
		this.datalist = datalist;
		this.notifyDataSetChanged();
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated only when convertView is null; otherwise the cached holder is read
		// from the tag set on first inflation.
		ViewHodler viewHodler = null;
		if (convertView == null) {

			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_detail_listview_item, null);

			viewHodler.headView = (CircularImage) convertView
					.findViewById(R.id.msg_detail_head_imgae);
			viewHodler.nameTv = (TextView) convertView
					.findViewById(R.id.commentlist_text_from);
			viewHodler.timeTv = (TextView) convertView
					.findViewById(R.id.commentlist_text_time);
			viewHodler.contentTv = (TextView) convertView
					.findViewById(R.id.commentlist_text_content);
			viewHodler.contentImg = (ImageView) convertView
					.findViewById(R.id.commentlist_img_content);

			convertView.setTag(viewHodler);

		}else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		final TopicComment comment = datalist.get(position);
		viewHodler.contentTv.setText(ReplaceAllFace.getreplaceface(context,
				comment.getContent()));
		viewHodler.nameTv.setText(comment.getUsername());
		// gmt_create must be a decimal string, since parseLong throws NumberFormatException on
		// anything else.
		viewHodler.timeTv.setText(TimeUtils.FormatTimeForm(Long
				.parseLong(comment.getGmt_create())));
		String headurl = comment.getAvatar();
		// The default face is set before any load so that a recycled row never keeps the previous
		// comment's avatar when this one has none.
		viewHodler.headView.setImageResource(R.drawable.face);
		if (!TextUtils.isEmpty(headurl)
				&& !headurl.contains("DEFAULT_AVATAR")) {
			UniversalImageLoader.getInstance().displayImage(
					headurl, viewHodler.headView);
		}

		// Hidden first and shown only for a usable first picture URL. With no pictures, or a first
		// path that is empty or contains "DEFAULT_AVATAR", the image stays GONE and so takes no
		// taps.
		viewHodler.contentImg.setVisibility(View.GONE);
		if (comment.getPicUrlList().size() > 0) {
			String imgurl = comment.getPicUrlList().get(0).imagePath;
			if (!TextUtils.isEmpty(imgurl)
					&& !imgurl.contains("DEFAULT_AVATAR")) {
				viewHodler.contentImg.setVisibility(View.VISIBLE);
				UniversalImageLoader.getInstance().displayImage(
						imgurl, viewHodler.contentImg);
			}
		}
		viewHodler.contentImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goImgActivity(datalist.get(position));
			}
		});
		return convertView;
	}

	class ViewHodler {
		CircularImage headView;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
		ImageView contentImg;
	}

	/**
	 * Copies every picture path in order. For example, two pictures give a two-element array and
	 * the viewer opens at index 0. With no pictures, nothing is started.
	 */
	protected void goImgActivity(TopicComment comment) {
		String[] address_str = new String[comment.getPicUrlList().size()];
		for (int i = 0; i < comment.getPicUrlList().size(); i++) {
			address_str[i] = comment.getPicUrlList().get(i).imagePath;
		}
		if (address_str.length > 0) {
			Intent intent = new Intent(context, ImgSwitchActivity.class);
			intent.putExtra("address_array", address_str);
			intent.putExtra("address_array_pos", 0);
			intent.setAction("action_scan_big_pic");
			context.startActivity(intent);
		}

	}

}
