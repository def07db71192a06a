/*
 * Renders a chat conversation with three row layouts, chosen by each message's layout type: 0 for
 * a system notice, 1 for the user's own message and 2 for the partner's message. setItems must run
 * before rows are drawn. It records the chat type, the last partner message and the user's own
 * avatar path, and the name and avatar lookups read these. For layouts 1 and 2, getView sets the
 * time, then pane visibility, send state and content, then rewrites links and attaches click
 * handlers. Long presses, voice taps, resend taps and avatar taps are passed to the
 * ChatItemListener. Message type 0 is text, 1 is an image and 2 is voice.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.ImgSwitchActivity;
import com.cn.tc.client.eetopin_merchant.activity.WebViewActivity;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;
import com.im.message.ChatMessageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class ChatListAdapter extends BaseListAdapter<ChatMessageItem> {

	/**
	 * May be null; every listener checks it before forwarding.
	 */
	private ChatDetailActivity.ChatItemListener callback;
	/**
	 * Assigned in setItems to the last message in the list whose layout type is 2.
	 */
	private ChatMessageItem lastPartnerItem;	//对方的最后一条消息
	/**
	 * Holds the chat type of the last item passed to setItems. A value below 5 makes every partner
	 * row use lastPartnerItem's name and avatar.
	 */
	private int chatType;
	/**
	 * The user's own avatar, read from shared prefs under "avatar_path" with an empty default.
	 * Used for every layout-1 row.
	 */
	private String avatarPath;
	
	public ChatListAdapter(Context context, ChatDetailActivity.ChatItemListener callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	public void setItems(List<ChatMessageItem> it) {
		super.setItems(it);
		
		// Each pass overwrites both fields, so the last matching item wins. For example, items
		// [partner A, me B, partner C] leave lastPartnerItem as C and chatType as C's type. An
		// empty list leaves both unchanged.
		for (ChatMessageItem item : it) {
			chatType = item.getChat_type();
			if (item.getLayout_type() == 2) {	//记录对方的消息
				lastPartnerItem = item;
			}
		}
		SharedPrefs sp = SharedPrefs.getInstance(context);
		avatarPath = sp.getString("avatar_path", "");
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessageItem item = items.get(position);
		// Must return 0, 1 or 2 to stay within getViewTypeCount. The ListView then only hands back
		// a convertView inflated for the same layout.
		return item.getLayout_type();
	}

	@Override
	public int getViewTypeCount() {
		return 3;	//3种布局
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ChatMessageItem item = items.get(position);
		
		//系统消息布局
		if (item.getLayout_type() == 0) {
			// Since the view type equals the layout type, a recycled view here is always a
			// system-item layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_system_item, null);
			}
			//内容
			TextView contentText = (TextView) convertView.findViewById(R.id.chat_system_message);
			contentText.setText(EmojiSpanUtils.buildSpannable(context, item.getBody()));
			//时间
			TextView timeText = (TextView) convertView.findViewById(R.id.chat_time);
			// The text is set even when the time stays hidden, and visibility alone decides
			// whether it shows.
			timeText.setText(TimeFormatter.formatSmartTime(item.getSend_time()));
			if (item.isShow_time()) {
				timeText.setVisibility(View.VISIBLE);
			} else {
				timeText.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/* 以下的布局为我说或对方说，其中包括文字、图片和语音 */
		ChatViewHolder holder = new ChatViewHolder();
		if (convertView == null) {
			// Layout 1 inflates the own-message row and layout 2 the partner row. Both must
			// contain every id looked up below.
			if (item.getLayout_type() == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_say_me_item, null);
			} else if (item.getLayout_type() == 2) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_say_he_item, null);
			}
			//昵称(仅限对方)
			holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_chat_nickname);
			//时间
			holder.timeText = (TextView) convertView.findViewById(R.id.txt_chat_time);
			//文字消息
			holder.bodyText = (TextView) convertView.findViewById(R.id.chat_row_text);
			//头像
			holder.headIcon = (ImageView) convertView.findViewById(R.id.chat_head_icon);
			//图片消息
			holder.photoImage = (ImageView) convertView.findViewById(R.id.chat_raw_photo);
			holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.waiting_progress);
			//发送失败按钮
			holder.failIcon = (TextView) convertView.findViewById(R.id.chat_fail_red);
			//音频消息
			holder.audioTimeText = (TextView) convertView.findViewById(R.id.chat_row_text_time);
			holder.audioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);
			//布局
			holder.textLayout = convertView.findViewById(R.id.chat_layout_text);
			holder.imageLayout = convertView.findViewById(R.id.chat_layout_image);
			holder.audioLayout = convertView.findViewById(R.id.chat_layout_audio);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		
		//时间显示
		updateTime(holder, item);
		//根据消息类型设置各种布局类型
		updateVisibility(holder, item);
		//根据发送状态来设置发送过程显示
		updateSendState(holder, item);
		//根据实际内容来绑定内容
		bindContent(holder, item);
		
        // Runs for every message type, working on whatever text bodyText currently holds, even
        // when the text pane is hidden.
        linkifyUrls(holder.bodyText);
		
		//绑定动作
		bindActions(holder, item);

		// New long-press listeners are made on each bind, so a recycled view reports the position
		// it shows now.
		holder.bodyText.setOnLongClickListener(new ItemLongClickListener(position));
		
		//图片长按监听
		holder.photoImage.setOnLongClickListener(new ItemLongClickListener(position));
		holder.audioLayout.setOnLongClickListener(new ItemLongClickListener(position));
		
		return convertView;
	}

	/**
	 * Stores data in view tags for the shared listeners below: the message on the avatar and on
	 * the audio target, and the resolved media path on the image. The resend listener is attached
	 * only for failed sends (state 1).
	 */
	private void bindActions(ChatViewHolder holder, final ChatMessageItem item) {
		//关于头像
		holder.headIcon.setTag(item);
		holder.headIcon.setOnClickListener(onAvatarClickListener);
		//关于图片
		if (item.getMessage_type() == 1) {
			
			String url = resolveMediaPath(item);
			holder.photoImage.setTag(url);
			holder.photoImage.setOnClickListener(onImageClickListener);
		}
		//关于音频
		if (item.getMessage_type() == 2) {
			// The clickable area for voice playback is the chat_tmp_bk view inside the audio pane,
			// not the whole pane.
			TextView contain = (TextView) holder.audioLayout.findViewById(R.id.chat_tmp_bk);
			contain.setTag(item);
			contain.setOnClickListener(onAudioClickListener);
		}
		//发送失败按钮动作
		if (item.getSend_state() == 1) {
			holder.failIcon.setTag(item);
			holder.failIcon.setOnClickListener(onResendClickListener);
		}
	}

	/**
	 * Reports a long press by list position to the callback.
	 */
	private class ItemLongClickListener implements View.OnLongClickListener {

        public int position;

        public ItemLongClickListener(int position) {
            this.position = position;
        }

        /**
         * Returning true consumes the long press.
         */
        public boolean onLongClick(View v) {
            if (callback != null) {
            	callback.onLongPress(position);
            }
            // Returns true even when callback is null, so the press is always consumed and no
            // further long-click handling follows.
            return true ;
        }
    }
	
	/**允许跳转的URL ClickableSpan**/
    private class LinkClickableSpan extends ClickableSpan {

        /**
         * Replaces a URLSpan's default handling so the link opens in WebViewActivity, passed under
         * "INTENT_WEBVIEW_URL".
         */
        private String url;

        LinkClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("INTENT_WEBVIEW_URL", url);
            context.startActivity(i);
        }
    }

	/**
	 * Binds the nickname for partner rows and the avatar, then one of three content kinds chosen
	 * by message type. A message type outside 0 to 2 binds nothing beyond the avatar.
	 */
	private void bindContent(ChatViewHolder holder, ChatMessageItem item) {
		//昵称（仅限对方）
		if (item.getLayout_type() == 2) {
			holder.nicknameText.setText(getDisplayName(item));
		}
		
		//头像
		holder.headIcon.setImageResource(R.drawable.def_face_square);
		ImageLoaderHelper.getInstance().display(getAvatarUrl(item), holder.headIcon);
		
		//绑定实际消息内容
		if (item.getMessage_type() == 0) {	//文字消息
			holder.bodyText.setText(EmojiSpanUtils.buildEmojiSpannable(context, item.getBody(), false));
			
		} else if (item.getMessage_type() == 1) { //图片消息
			holder.photoImage.setImageResource(R.drawable.chat_default_img);
			
			String url = resolveMediaPath(item);
			// While sending (state 2) no holder is passed, so the loader leaves the spinner that
			// updateSendState showed. In any other state the holder is passed and the spinner
			// tracks the image load. For example, a sent image (state 0) shows the spinner on
			// start and hides it on completion or failure.
			loadImage(holder.photoImage, url, item.getSend_state() == 2 ? 
					null : holder);
			
		} else if (item.getMessage_type() == 2) { //语音消息
			// A voice message with an empty body skips this block, leaving the animation and time
			// text as the recycled row had them.
			if (!TextUtils.isEmpty(item.getBody())) {
				//动画
				AnimationDrawable anim = (AnimationDrawable) holder.audioIcon.getBackground();
				//播放中
				if (item.isShow_playing()) {
					if (!anim.isRunning()) {
						anim.start();
					}
					holder.audioTimeText.setText("播放中...");
				}
				//普通状态
				else {
					if (anim.isRunning()) {
						anim.stop();
						// Rewinds to the first frame so a stopped animation rests on its idle
						// image rather than mid-frame.
						anim.selectDrawable(0);
					}
					// Shows the duration followed by a double-quote mark, for example 5".
					holder.audioTimeText.setText(ChatMessageHelper.getDuration(item) + "\"");
				}
			}
		}
	}

	/**
	 * For non-own messages with a non-empty URL, returns the URL. For own messages, or when the
	 * URL is empty, it prefers the local file if it exists and otherwise falls back to the URL,
	 * which may be empty. For example, an own image whose file is still on disk shows from the
	 * local path even after upload.
	 */
	private String resolveMediaPath(ChatMessageItem item) {
		String url = ChatMessageHelper.getUrl(item);
		if (!TextUtils.isEmpty(url) && item.getLayout_type() != 1) {
			return url;	
		} else {
			//本地文件存在时优先使用本地文件
			String filePath = ChatMessageHelper.getFilePath(item); 
			File file = new File(filePath);
			if (file.exists())
				return filePath;
		}
		
		return url;
	}

	/**
	 * Only own messages show send state: 1 failed shows the red icon, 0 sent hides both, 2 sending
	 * shows the spinner. Any other value leaves both views as they were.
	 */
	private void updateSendState(ChatViewHolder holder, ChatMessageItem item) {
		//自己发送的消息才显示发送状态
		if (item.getLayout_type() == 1) {
			int state = item.getSend_state();  //为1时要发消息出错 为0发送成功2正在发送
			if(state == 1) {
				holder.failIcon.setVisibility(View.VISIBLE);
				holder.sendProgress.setVisibility(View.GONE);
			} else if(state == 0) {
				holder.failIcon.setVisibility(View.GONE);
				holder.sendProgress.setVisibility(View.GONE);
			} else if(state == 2) {
				holder.failIcon.setVisibility(View.GONE);
				holder.sendProgress.setVisibility(View.VISIBLE);
			}
		} 
	}

	/**
	 * When chatType is below 5 and a partner message was recorded, every partner row gets
	 * lastPartnerItem's sender name. Otherwise each message shows its own sender. For example,
	 * chatType 3 gives one name throughout, and chatType 5 gives a name per sender.
	 */
	private CharSequence getDisplayName(ChatMessageItem item) {
		String name;
		if (items.size() > 0 && chatType < 5 && lastPartnerItem != null)
			name = lastPartnerItem.getFrom_name();
		else
			name = item.getFrom_name();
		return name;
	}
	
	/**
	 * Own rows always use the prefs avatar. Partner rows follow the same chatType rule as
	 * getDisplayName.
	 */
	private String getAvatarUrl(ChatMessageItem item) {
		String url;
		if (item.getLayout_type() == 1) {
			url = avatarPath;
		} else {
			if (items.size() > 0 && chatType < 5 && lastPartnerItem != null)
				url = lastPartnerItem.getFrom_head_avater();
			else
				url = item.getFrom_head_avater();
		}
		return url;
	}

	/**
	 * Hides the nickname on every bind, then shows only the pane matching the message type. An
	 * unknown type leaves the panes as the recycled row had them.
	 */
	private void updateVisibility(ChatViewHolder holder, ChatMessageItem item) {
		
		holder.nicknameText.setVisibility(View.GONE);
		
		if (item.getMessage_type() == 2) {
			//文本窗隐藏
			holder.textLayout.setVisibility(View.GONE);
			//图片窗隐藏
			holder.imageLayout.setVisibility(View.GONE);
			//音频显示
			holder.audioLayout.setVisibility(View.VISIBLE);
		}  else if (item.getMessage_type() == 0) {
			//文本窗显示
			holder.textLayout.setVisibility(View.VISIBLE);
			//图片窗隐藏
			holder.imageLayout.setVisibility(View.GONE);
			//音频隐藏
			holder.audioLayout.setVisibility(View.GONE);
		} else if (item.getMessage_type() == 1) {
			//文本窗隐藏
			holder.textLayout.setVisibility(View.GONE);
			//图片窗显示
			holder.imageLayout.setVisibility(View.VISIBLE);
			//音频隐藏
			holder.audioLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the formatted send time only for messages flagged show_time, and hides it otherwise.
	 */
	private void updateTime(ChatViewHolder holder, ChatMessageItem item) {
		if (item.isShow_time()) {
			String time;
			time = TimeFormatter.formatSmartTime(item.getSend_time());
			holder.timeText.setText(time);
			holder.timeText.setVisibility(View.VISIBLE);
		} else {
			holder.timeText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the child views of one message row. Some fields apply only to certain message types
	 * or layouts.
	 */
	public final class ChatViewHolder{
		public TextView nicknameText;
		public TextView timeText;
		public TextView bodyText;
		public ImageView headIcon;
		public ImageView photoImage;
		public ProgressBar sendProgress;
		public TextView failIcon;
		public TextView audioTimeText;
		public ImageView audioIcon;
		public View textLayout;
		public View imageLayout;
		public View audioLayout;
	}

	/**
	 * The tag holds the resolved path. It is split on commas into the viewer's address array,
	 * opened at index 0; a single path gives a one-element array.
	 */
	private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String imgPath = (String)v.getTag();
			Intent i = new Intent(context, ImgSwitchActivity.class);
			i.putExtra("address_array", imgPath.split(","));
			i.putExtra("address_array_pos", 0);
			i.setAction("action_scan_big_pic");
			context.startActivity(i);  
		}
	};
	
	/**
	 * Forwards the tapped voice message to the callback, which decides about playback.
	 */
	private View.OnClickListener onAudioClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ChatMessageItem item = (ChatMessageItem) v.getTag();
			if (callback != null) {
				callback.onVoiceClick(item);
			}
		}
	};
	
	private View.OnClickListener onResendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ChatMessageItem item = (ChatMessageItem) v.getTag();
			if (callback != null) {
				//如果错误重发按钮被点击
				callback.onResend(item);
			}
		}
	};
	
	private View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ChatMessageItem item = (ChatMessageItem) v.getTag();
			if (callback != null) {
				callback.onAvatarClick(item);
			}
		}
	};
	
	/**
	 * With a null holder the image is shown without a listener and the spinner is untouched.
	 * Otherwise the listener shows the spinner when loading starts and hides it on completion or
	 * failure.
	 */
	public void loadImage(ImageView image, String path, final ChatViewHolder holder) {
		
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (holder != null)
					holder.sendProgress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				if (holder != null)
					holder.sendProgress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				if (holder != null)
					holder.sendProgress.setVisibility(View.VISIBLE);
			}
		};
		
		if (holder != null) {
			ImageLoaderHelper.getInstance().displayWithListener(path, image, listener);
		} else {
			ImageLoaderHelper.getInstance().display(path, image);
		}
	}
	
	/**Linkify URL**/
    private void linkifyUrls( TextView tv) {
        // Acts only when the text is Spannable. Each URLSpan is replaced with a LinkClickableSpan
        // over the same range, and tel: links are removed without replacement, so they stop being
        // links.
        CharSequence cv;
        //如果是Spannable
        if (tv.getText() instanceof Spannable) {
            //获取文本长度
            int end = tv.getText().length();
            //生成Spannable对象
            Spannable sp = (Spannable) tv.getText();
            //获取URLSpanArray
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Copies the text so the old URL spans can be removed while other spans such as
            // emoji stay, and only non-tel: links are put back as in-app web view links.
            SpannableStringBuilder style = new SpannableStringBuilder((CharSequence) tv.getText());
            //清除原来的URLSpan
            for (URLSpan url: urls) {
                // Removal works on the copy, while start and end offsets are still read from the
                // original sp, which keeps the spans.
                style.removeSpan(url);
            }
            for (URLSpan url: urls) {
                //去除tel:
                if(!url.getURL().startsWith("tel:")) {
                    //启动自定义的UrlClick
                    LinkClickableSpan myUrlSpan = new LinkClickableSpan(url.getURL());
                    // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the link's end would extend
                    // the link.
                    style.setSpan(
                            myUrlSpan,
                            sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
                }
            }
            //更新cv
            cv = style;
            // Reassigns the text so the view shows the copy with the replaced spans.
            tv.setText(cv);
        }

    }
}
