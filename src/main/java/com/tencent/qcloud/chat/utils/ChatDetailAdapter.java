/*
 * Renders the chat conversation list. Each ChatMessageItem is shown in one of three row layouts
 * chosen by its layout type: 0 for system lines, 1 for messages the user sent and 2 for received
 * ones. System rows are filled directly. Sent and received rows keep their child views in a
 * ViewHolder stored as the row's tag and are bound by a fixed chain that sets the time, the
 * visible section, the send state, the content, the link spans and the click handlers. refresh
 * records the chat type, the last received item and the user's own avatar, which getHisName and
 * getHead use for every row. Taps and long presses either start an activity directly or go to the
 * listener given to the constructor.
 */
package com.tencent.qcloud.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.cn.tc.client.eetopin_merchant.a.b;
import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.ImgSwitchActivity;
import com.cn.tc.client.eetopin_merchant.activity.WebViewActivity;
import com.cn.tc.client.eetopin_merchant.g.a;
import com.cn.tc.client.eetopin_merchant.utils.q;
import com.cn.tc.client.eetopin_merchant.utils.t;
import com.cn.tc.client.eetopin_merchant.utils.u;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.d.c;

import java.io.File;
import java.util.List;

public class ChatDetailAdapter extends b<ChatMessageItem> {
    private ChatDetailActivity.a mChatListener;
    /**
     * The last item with layout type 2 from the most recent refresh; a list with no such item
     * leaves the earlier one in place.
     */
    private ChatMessageItem lastHe;
    private String my_head;
    /**
     * After refresh this holds the chat type of the final item in the list; an empty list leaves
     * it unchanged.
     */
    private int chat_type;

    public ChatDetailAdapter(Context context, ChatDetailActivity.a chatListener) {
        super(context);
        mChatListener = chatListener;
    }

    @Override
    public void refresh(List<ChatMessageItem> datalist) {
        super.refresh(datalist);

        // Runs after the base refresh has taken the new list. The loop overwrites chat_type on
        // each item, so only the final item's value remains.
        for (ChatMessageItem item : datalist
                ) {
            chat_type=item.getChat_type();
            if (item.getLayout_type() == 2)
                lastHe = item;
        }

        // Read again on every refresh and used by getHead for rows the user sent.
        my_head = a.a(context).a("avatar_path", "");
    }


    @Override
    public int getItemViewType(int position) {
        // Returns 0, 1 or 2, matching the three types counted below, so a recycled view comes back
        // for a row of the same layout.
        return datalist.get(position).getLayout_type();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder type1;
        // A new holder is made on each call but is kept only when a row is inflated; a reused row
        // replaces it with the holder stored in its tag.
        type1 = new ViewHolder();

        final ChatMessageItem item = datalist.get(position);


        // System rows use no holder and show only the body and, when flagged, the time.
        if (item.getLayout_type() == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_system_item, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.chat_system_message);
            tv.setText(q.a(context, item.getBody()));
            final TextView txt_time = (TextView) convertView.findViewById(R.id.chat_time);
            txt_time.setText(t.c(item.getSend_time()));
            if (item.isShow_time()) {
                txt_time.setVisibility(View.VISIBLE);
            } else
                txt_time.setVisibility(View.GONE);
        } else {
            // Layout types 1 and 2 inflate different layouts that share the same view ids, so one
            // holder class serves both.
            if (convertView == null) {
                if (item.getLayout_type() == 1) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_say_me_item, null);
                } else if (item.getLayout_type() == 2) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_say_he_item, null);
                }


                type1.chatNickname = (TextView) convertView.findViewById(R.id.tv_chat_nickname);
                type1.txt_chat_time = (TextView) convertView.findViewById(R.id.txt_chat_time);
                type1.chatMsg = (TextView) convertView.findViewById(R.id.chat_row_text);
                type1.headImageView = (ImageView) convertView.findViewById(R.id.chat_head_icon);
                type1.chatImage = (ImageView) convertView.findViewById(R.id.chat_raw_photo);
                type1.waitProgress = (ProgressBar) convertView.findViewById(R.id.waiting_progress);
                type1.chat_fail_red = (TextView) convertView.findViewById(R.id.chat_fail_red);
                type1.chatAudioTime = (TextView) convertView.findViewById(R.id.chat_row_text_time);
                type1.chatAudioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);

                type1.layoutText = convertView.findViewById(R.id.chat_layout_text);
                type1.layoutImage = convertView.findViewById(R.id.chat_layout_image);
                type1.layoutAudio = convertView.findViewById(R.id.chat_layout_audio);

                convertView.setTag(type1);
            } else {
                type1 = (ViewHolder) convertView.getTag();
            }


            // Order matters: doRefreshUI must set the text before initMessageTextView rewrites its
            // link spans.
            doShowTime(type1, item);

            doVisibleLayout(type1, item);

            doRefreshSendState(type1, item);

            doRefreshUI(type1, item);

            initMessageTextView(type1.chatMsg);

            // ============== 聊天 =如果是图片，要能点开图片
            initClickListener(type1, item);

            // Listeners are recreated on each bind, so a recycled row reports its current position
            // and not the one it was first built for.
            type1.chatMsg.setOnLongClickListener(new MyOnLongClickListener(position));
            type1.chatImage.setOnLongClickListener(new MyOnLongClickListener(position));
            type1.layoutAudio.setOnLongClickListener(new MyOnLongClickListener(position));


        }
        return convertView;
    }

    // ============== 聊天 =如果是图片，要能点开图片
    private void initClickListener(ViewHolder type1, ChatMessageItem item) {
        // 头像
        type1.headImageView.setTag(item);
        // The head, voice and fail handlers read the item back from the tag, while the image
        // handler reads the resolved address string instead.
        type1.headImageView.setOnClickListener(imgHeadListener);


        if (item.getMessage_type() == 1) // 图片的
        {
            String image = getImageUrl(item);

            type1.chatImage.setTag(image);
            type1.chatImage.setOnClickListener(imgChatListener);
        }

        if (item.getMessage_type() == 2) {
            // The voice tap target chat_tmp_bk is cast to TextView, so the layout must declare it
            // as one.
            View layVoice = (TextView) type1.layoutAudio.findViewById(R.id.chat_tmp_bk);
            layVoice.setTag(item);
            layVoice.setOnClickListener(playListener);
        }

        // 重发的
        if (item.getSend_state() == 1) {
            // Only failed sends (state 1) get the fail-marker handler.
            type1.chat_fail_red.setTag(item);
            type1.chat_fail_red.setOnClickListener(imgFailListener);
        }
    }

    // ==============刷新内容
    private void doRefreshUI(ViewHolder type1, ChatMessageItem item) {
        if (item.getLayout_type() == 2) {
            // doVisibleLayout hides the nickname view on every bind, so this text is set but stays
            // hidden.
            type1.chatNickname.setText(getHisName(item));
        }


        // 头像
        type1.headImageView.setImageResource(R.drawable.def_face_square);
        // The default face is set before the call on every bind, so a recycled row starts from the
        // placeholder and not from the previous row's avatar.
        u.a().a(getHead(item), type1.headImageView);

        if (item.getMessage_type() == 0) // 文字
        {
            type1.chatMsg.setText(q.a(context, item.getBody(), false));
        } else if (item.getMessage_type() == 1) // 图片
        {
            type1.chatImage.setImageResource(R.drawable.chat_default_img);
            String photo = getImageUrl(item);

            // While sending (state 2), no holder is passed, so the load callbacks leave
            // waitProgress to doRefreshSendState. In other states they show it when loading starts
            // and hide it on completion or failure.
            doDisplayImage(type1.chatImage, photo, item.getSend_state() == 2 ? null : type1);
        } else if (item.getMessage_type() == 2) // 音频
        {
            // Voice items with an empty body skip this block, so their icon and time keep whatever
            // a previous bind set.
            if (!TextUtils.isEmpty(item.getBody())) {
                
                // 语音播放动画
                AnimationDrawable voiceAnimation = (AnimationDrawable) type1.chatAudioIcon
                        .getBackground();
                // The cast above needs the audio icon's background to be an AnimationDrawable.
                // While playing, the animation is started only if idle and a fixed text replaces
                // the duration.
                if (item.isShow_playing()){
                    if (!voiceAnimation.isRunning()) {
                        voiceAnimation.start();
                    }
                    type1.chatAudioTime.setText("\u64ad\u653e\u4e2d...");

                }
                else{

                    // Stopping also selects frame 0 so the icon rests on its first frame. The time
                    // view then shows the duration with a trailing double quote, e.g. 5 becomes
                    // 5".
                    if (voiceAnimation.isRunning()) {
                        voiceAnimation.stop();
                        voiceAnimation.selectDrawable(0);
                    }
                    type1.chatAudioTime.setText(TCIMUtils.getInstance().getVoiceDuration(item) + "\"");
                }
            }
        }
    }

    /**
     * Starts from the remote address; when that is empty or the message is the user's own, an
     * existing local file takes its place. Example: a sent image whose file is still on disk shows
     * the local path even with a remote address, while a received image with a remote address
     * keeps it.
     */
    private String getImageUrl(ChatMessageItem item) {
        String url = TCIMUtils.getInstance().getImageOrVoiceUrl(item);

        // 如果网络地址为空; 我发出去的消息，按显示本地
        if (TextUtils.isEmpty(url) || item.getLayout_type() == 1) {
            String p = TCIMUtils.getInstance().getImageOrVoicePath(item);
            File f = new File(p);
            if (f.exists())
                url = p;
        }
        return url;
    }

    private void doRefreshSendState(ViewHolder type1, ChatMessageItem item) {
        // Only sent rows show a send marker: 1 shows the red fail view, 2 the progress bar and 0
        // neither; any other value leaves both as the previous bind left them.
        if (item.getLayout_type() == 1) // 我发出的信息，有发送成功/失败的标记
        {
            int send_state = item.getSend_state();
            if (send_state == 1) // 失败
            {
                type1.chat_fail_red.setVisibility(View.VISIBLE);
                type1.waitProgress.setVisibility(View.GONE);
            } else if (send_state == 0) // 成功
            {
                type1.chat_fail_red.setVisibility(View.GONE);
                type1.waitProgress.setVisibility(View.GONE);
            } else if (send_state == 2) // 发送中
            {
                type1.chat_fail_red.setVisibility(View.GONE);
                type1.waitProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    private CharSequence getHisName(ChatMessageItem item) {
        // When chat_type is below 5 and a received item exists, every received row shows that last
        // item's name. E.g. chat_type 1 uses lastHe, while chat_type 5 uses each item's own
        // from_name.
        if (datalist.size() > 0 && chat_type < 5 && lastHe != null)
            return lastHe.getFrom_name();
        return item.getFrom_name();

    }

    private String getHead(ChatMessageItem item) {
        // Sent rows use my_head; received rows follow the same rule as getHisName, applied to the
        // avatar.
        if (item.getLayout_type() == 1) // 我自己的头像
            return my_head;

        // 好友
        if (datalist.size() > 0 && chat_type < 5 && lastHe != null)
            return lastHe.getFrom_head_avater();
        return item.getFrom_head_avater();
    }

    /**
     * Shows exactly one of the text, image and audio sections for types 0, 1 and 2; any other type
     * leaves the sections as they were.
     */
    private void doVisibleLayout(ViewHolder type1, ChatMessageItem item) {

        type1.chatNickname.setVisibility(View.GONE);

        if (item.getMessage_type() == 2) {
            type1.layoutText.setVisibility(View.GONE);
            type1.layoutImage.setVisibility(View.GONE);
            type1.layoutAudio.setVisibility(View.VISIBLE);
        } else if (item.getMessage_type() == 0) {
            type1.layoutText.setVisibility(View.VISIBLE);
            type1.layoutImage.setVisibility(View.GONE);
            type1.layoutAudio.setVisibility(View.GONE);
        } else if (item.getMessage_type() == 1) {

            type1.layoutText.setVisibility(View.GONE);
            type1.layoutImage.setVisibility(View.VISIBLE);
            type1.layoutAudio.setVisibility(View.GONE);
        }
    }

    private void doShowTime(ViewHolder type1, ChatMessageItem item) {
        if (item.isShow_time()) {
            CharSequence timedesc = t.c(item.getSend_time());
            type1.txt_chat_time.setText(timedesc);
            type1.txt_chat_time.setVisibility(View.VISIBLE);
        } else {
            type1.txt_chat_time.setVisibility(View.GONE);
        }
    }


    /**
     * A null holder selects the call without the listener, so the callbacks built here run only
     * when a holder is given.
     */
    public void doDisplayImage(ImageView imgView, String url, final ViewHolder type) {
        c listener = new c() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (type != null) type.waitProgress.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (type != null) type.waitProgress.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                if (type != null) type.waitProgress.setVisibility(View.VISIBLE);
            }
        };

        if (type != null)
            u.a().a(url, imgView, listener);
        else
            u.a().a(url, imgView);
    }

    private void initMessageTextView(TextView textView) {
        // Reads back the text doRefreshUI set; text that is not Spannable is left as it is.
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Only the URL spans are removed; other spans, such as those from q.a, are kept and
            // the rewritten URL spans are added back.
            for (URLSpan url : urls) {
                style.removeSpan(url);
                // 不对电话号码处理
                if (url.getURL().startsWith("tel:")) {
                    continue;
                }
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // Start and end come from the original text, whose offsets match the copy;
                // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end extend it.
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }


    /**
     * Replaces the default link action with opening WebViewActivity, passing the address under
     * INTENT_WEBVIEW_URL.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("INTENT_WEBVIEW_URL", mUrl);
            context.startActivity(intent);
        }
    }


    /**
     * Filled once when a sent or received row is inflated, and kept as that row's tag.
     */
    public final class ViewHolder {

        // 文本聊天
        public TextView chatMsg;// 内容
        public ImageView chatImage;// 图片
        public TextView chatNickname;
        public TextView txt_chat_time;
        public ProgressBar waitProgress;
        public TextView chat_fail_red;
        public TextView chatAudioTime;
        public ImageView chatAudioIcon;


        public View layoutText, layoutImage, layoutAudio;
        public ImageView headImageView;
    }

    private class MyOnLongClickListener implements View.OnLongClickListener {

        /**
         * Position captured at bind time and passed to the listener's a(int).
         */
        public int pos;

        public MyOnLongClickListener(int position) {
            pos = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (mChatListener != null) {
                mChatListener.a(pos);
            }
            // Returning true consumes the event, so no normal click fires after a long press.
            return true;
        }
    }

    private View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Voice taps pass the tagged item to the listener's b; nothing happens when no
            // listener was given.
            ChatMessageItem messageItem = (ChatMessageItem) v.getTag();
            if (mChatListener != null) mChatListener.b(messageItem);
        }
    };


    private View.OnClickListener imgFailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps on the fail marker pass the tagged item to the listener's a overload that takes
            // an item.
            ChatMessageItem messageItem = (ChatMessageItem) v.getTag();
            if (mChatListener != null) mChatListener.a(messageItem);
        }
    };


    private View.OnClickListener imgChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            Intent intent = new Intent(context, ImgSwitchActivity.class);
            // The tag may hold several addresses separated by commas; e.g. "x.jpg" becomes a
            // one-element array opened at position 0.
            intent.putExtra("address_array", url.split(","));
            intent.putExtra("address_array_pos", 0);
            intent.setAction("action_scan_big_pic");
            context.startActivity(intent);
        }
    };


    private View.OnClickListener imgHeadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Head taps pass the tagged item to the listener's c.
            ChatMessageItem messageItem = (ChatMessageItem) v.getTag();
            if (mChatListener != null) mChatListener.c(messageItem);
        }
    };
}
