/*
 * Shows one row for each recent conversation, binding a ChatLatestItem to a recycled row view
 * through a holder kept in the view's tag. The items list and context come from BaseListAdapter.
 * Each bind first resets the delete button and time visibility, because a recycled row still
 * carries the state of the item it showed before.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

/**
 * 最新消息用户列表适配器
 */
public class ChatLatestAdapter extends BaseListAdapter<ChatLatestItem> {

	public ChatLatestAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reads from the inherited items list, so position must be within its bounds.
		ChatLatestItem item = items.get(position);
		
		ChatLatestHolder holder;
		// Inflates and looks up child views only for a brand-new row. Recycled rows get their
		// cached holder back from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			//取得layout
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);
			
			holder = new ChatLatestHolder();
			//昵称
			holder.nicknameText = (TextView) convertView.findViewById(R.id.chat_list_item_nickname);
			//时间
			holder.timeText = (TextView) convertView.findViewById(R.id.chat_list_item_time);
			//消息内容
			holder.bodyText = (TextView) convertView.findViewById(R.id.chat_list_item_msgcontent);
			//未读消息数
			holder.newCountText = (TextView) convertView.findViewById(R.id.chat_list_item_new_count);
			//头像
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.chat_list_item_head_avatar);
			//删除按钮
			holder.deleteButton = (Button) convertView.findViewById(R.id.chat_list_item_btn_del);
			
			convertView.setTag(holder);
		} else {
			holder = (ChatLatestHolder) convertView.getTag();
		}
		
		//清除不需要显示
		holder.deleteButton.setVisibility(View.GONE);
		// Makes the time visible again, because a recycled row may have hidden it for an earlier
		// item whose update time was not positive.
		holder.timeText.setVisibility(View.VISIBLE);
		
		//头像
			holder.avatarImage.setImageResource(R.drawable.face);
			// A count of zero or less hides the badge with INVISIBLE, which keeps its space in the
			// layout. A count of 3 shows "3".
			if (item.getNew_count() <= 0) {
				holder.newCountText.setVisibility(View.INVISIBLE);
			} else {
				holder.newCountText.setVisibility(View.VISIBLE);
				holder.newCountText.setText(item.getNew_count() + "");
			}
			String url = item.getTo_head_avater();
			// The default face is set just before, so a recycled row does not show the previous
			// contact's avatar while this URL loads.
			ImageLoaderHelper.getInstance().display(url, holder.avatarImage);
		
		//昵称
		String name = item.getTo_name();
		holder.nicknameText.setText(name);
		
		//时间
		if (item.getUpdate_time() <= 0) {
			holder.timeText.setVisibility(View.GONE);
		} else {
			holder.timeText.setText(CommonUtils.formatTime(item.getUpdate_time()));
		}
		//内容
		String content = item.getBody();
		// The body is turned into emoji spans, passing false as the builder's flag.
		holder.bodyText.setText(EmojiSpanUtils.buildEmojiSpannable(context, content, false));
		
		return convertView;
	}

	public final class ChatLatestHolder {
		public TextView nicknameText;
		public TextView timeText;
		public TextView bodyText;
		public TextView newCountText;
		public ImageView avatarImage;
		public Button deleteButton;
	}
}
