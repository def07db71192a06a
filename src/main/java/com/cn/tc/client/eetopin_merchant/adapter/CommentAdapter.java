/*
 * Renders topic comments as list rows showing the commenter's avatar, name, formatted time,
 * emoji-expanded text and, when present, the first attached picture. The list is held by reference
 * and replaced wholesale through updateComments, which triggers a redraw. Rows reuse inflated
 * views through a holder stored on the view's tag, so every field is rebound on each call. Tapping
 * the picture opens ImgSwitchActivity with all of that comment's picture paths, starting at the
 * first.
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
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<TopicComment> comments;
	private ScrollView scrollView;

	public CommentAdapter(Context context, List<TopicComment> comments,
			ScrollView scrollView) {
		this.context = context;
		this.comments = comments;
		this.scrollView = scrollView;
	}

	/**
	 * Keeps the given list itself, not a copy, so later edits by the caller appear on the next
	 * redraw.
	 */
	public void updateComments(List<TopicComment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int pos) {
		return comments.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CommentViewHolder holder = null;
		// Inflates and looks up child views only when no recycled row is offered; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			holder = new CommentViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.msg_detail_listview_item, null);
			holder.headView = (CircularImage) view
					.findViewById(R.id.msg_detail_head_imgae);
			holder.fromView = (TextView) view
					.findViewById(R.id.commentlist_text_from);
			holder.timeView = (TextView) view
					.findViewById(R.id.commentlist_text_time);
			holder.contentView = (TextView) view
					.findViewById(R.id.commentlist_text_content);
			holder.imageView = (ImageView) view
					.findViewById(R.id.commentlist_img_content);

			view.setTag(holder);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}

		TopicComment comment = comments.get(position);
		holder.contentView.setText(EmojiSpanUtils.buildSpannable(context,
				comment.getContent()));
		holder.fromView.setText(comment.getUsername());
		// gmt_create is a numeric string; Long.parseLong throws NumberFormatException if it is
		// null, empty or not a number.
		holder.timeView.setText(TimeFormatter.formatChatTime(Long
				.parseLong(comment.getGmt_create())));

		String avtar = comment.getAvatar();
		// The default face is set first so a recycled row never keeps the previous avatar; the
		// remote one loads only for a non-empty URL without DEFAULT_AVATAR.
		holder.headView.setImageResource(R.drawable.face);
		if (!TextUtils.isEmpty(avtar) && !avtar.contains("DEFAULT_AVATAR")) {
			// 显示头像
			ImageLoaderHelper.getInstance().display(avtar, holder.headView);
		}

		// Hidden first for the same recycling reason and shown only when the first picture path
		// passes the same checks; only index 0 is displayed even with several pictures.
		holder.imageView.setVisibility(View.GONE);
		// 显示图片
		if (comment.getPicUrlList().size() > 0) {
			String imagePath = comment.getPicUrlList().get(0).imagePath;
			if (!TextUtils.isEmpty(imagePath)
					&& !imagePath.contains("DEFAULT_AVATAR")) {
				holder.imageView.setVisibility(View.VISIBLE);
				ImageLoaderHelper.getInstance().display(imagePath,
						holder.imageView);
			}
		}

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured and the list is read at click time, so after updateComments
				// the tap opens whatever comment is then at that index.
				showPictures(comments.get(position));
			}
		});

		return view;
	}

	class CommentViewHolder {
		CircularImage headView;
		TextView fromView;
		TextView timeView;
		TextView contentView;
		ImageView imageView;
	}
	
	protected void showPictures(TopicComment topicComment){
		// Copies each imagePath in list order; two pictures give a two-element array and the
		// viewer opens at index 0, while with none nothing is launched.
		String[] pics = new String[topicComment
		                                         .getPicUrlList().size()];
		                                 for (int i = 0; i < topicComment
		                                         .getPicUrlList().size(); i++) {
		                                     pics[i] = topicComment.getPicUrlList()
		                                             .get(i).imagePath;
		                                 }

		                                 if (pics.length > 0) {
		                                     Intent intent = new Intent(context,
		                                     		ImgSwitchActivity.class);
		                                     intent.putExtra("address_array", pics);
		                                     intent.putExtra("address_array_pos", 0);
		                                     intent.setAction("action_scan_big_pic");
		                                     context.startActivity(intent);
		                                 }
	}
}
