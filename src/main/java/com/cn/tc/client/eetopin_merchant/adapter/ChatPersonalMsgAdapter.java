/*
 * Renders a chat conversation in a ListView, choosing a system, own-message or other-party row
 * layout from each ChatHistoryData's message type. The rows then show text with emoji, an image,
 * or a voice clip, depending on the chat type. Avatar URLs for both sides are recomputed from the
 * message list each time notifyDataSetChanged runs, and getView reads them while binding. Clicks
 * and long clicks on rows, avatars, failed-send markers and voice bubbles are passed to the
 * ChatActivity.ChatListener. Links in the text open in WebViewActivity, and images open in
 * ImgSwitchActivity.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ChatActivity;
import com.cn.tc.client.eetopin_merchant.activity.ImgSwitchActivity;
import com.cn.tc.client.eetopin_merchant.activity.WebViewActivity;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.VoiceEntity;
import com.cn.tc.client.eetopin_merchant.utils.ReplaceAllFace;
import com.cn.tc.client.eetopin_merchant.utils.TimeUtils;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ChatPersonalMsgAdapter extends BaseAdapter implements
        View.OnLongClickListener {

    /**
     * View-type ids returned by getItemViewType; system rows share IMVT_HE_MSG with other-party
     * rows, which is why getView also checks the view tag before reusing a row.
     */
    public interface IMsgViewType {
        int IMVT_ME_MSG = 0;
        int IMVT_HE_MSG = 1;
    }

    private LayoutInflater mInflater;
    /**
     * Backing list, read directly by getCount, getItem and getView; any change to it must be
     * followed by notifyDataSetChanged so the avatar fields are refreshed.
     */
    private List<ChatHistoryData> msgList;
    private ChatActivity context;
    private ChatActivity.ChatListener mChatListener;
    /**
     * Both avatar URLs are only set by getHistoryHeadUrlFrom and getHistoryHeadUrlTo; they are
     * null until the first notifyDataSetChanged.
     */
    private String head_url_me;
    private String head_url_he;

    public ChatPersonalMsgAdapter(ChatActivity context, List<ChatHistoryData> msgList, ListView listview, ChatActivity.ChatListener mChatListener) {
        this.context = context;
        this.msgList = msgList;
        this.mInflater = LayoutInflater.from(context);
        this.mChatListener = mChatListener;
    }

    /**
     * Walks the list from the end toward the start with no break, so the value kept is the avatar
     * of the lowest-index message of type 2; e.g. types [2(a),1,2(b)] leave "a". With no type-2
     * message it stays "".
     */
    public void getHistoryHeadUrlTo() {
        head_url_he = "";
        if (msgList != null && msgList.size() > 0) {
            for (int i = msgList.size() - 1; i >= 0; i--) {
                if (msgList.get(i).getMsgType() == 2) {
                    head_url_he = msgList.get(i).getAvatarPath();
                }
            }
        }
    }
    /**
     * Returns the avatar stored on the message itself; used for group chats, where each sender has
     * their own picture.
     */
    private String getHisHead(ChatHistoryData msgText){
        String url = msgText.getAvatarPath();
        return url;
    }

    /**
     * Returns false for a null or empty needle instead of the true that contains("") would give;
     * src must be non-null.
     */
    private boolean getContains(String src,String str){
        if (TextUtils.isEmpty(str)){
            return false;
        }else return src.contains(str);
    }
    /**
     * Scans from the newest entry and returns the nickname of the first message with the same type
     * and the same group sender, which can be msgText itself. Falls back to msgText's own nickname
     * only if the list is empty. getGroupFrom() on msgText must not be null.
     */
    private String getHisNickName(ChatHistoryData msgText){
        String name = msgText.getNickName();
        if (msgList != null && msgList.size() > 0) {
            for (int i = msgList.size() - 1; i >= 0; i--) {
                if (msgList.get(i).getMsgType() == msgText.getMsgType()&&msgText.getGroupFrom().equals(msgList.get(i).getGroupFrom())) {
                    name = msgList.get(i).getNickName();
                    return name;
                }
            }
        }
        return name;
    }

    /**
     * Picks the newest own-message avatar that is non-empty and not "DEFAULT_AVATAR"; the continue
     * keeps searching older messages. If none qualifies, the field ends holding the oldest own
     * message's value, and with no own messages it keeps its previous value. E.g. types/avatars
     * [1:"x",1:""] scanned backward give "" then "x" and stop.
     */
    public void getHistoryHeadUrlFrom() {
        if (msgList != null && msgList.size() > 0) {
            for (int i = msgList.size() - 1; i >= 0; i--) {
                if (msgList.get(i).getMsgType() == 1) {
                    head_url_me = msgList.get(i).getAvatarPath();
                    if (TextUtils.isEmpty(head_url_me) || head_url_me.equals("DEFAULT_AVATAR")) continue;
                    else break;
                }
            }
        }
    }

    /**
     * The avatar fields are recomputed before super notifies the ListView, so the getView calls
     * that follow see the fresh URLs.
     */
    public void notifyDataSetChanged() {
        getHistoryHeadUrlFrom();
        getHistoryHeadUrlTo();
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return msgList.size();
    }

    public Object getItem(int position) {
        return msgList.get(position);
    }

    public long getItemId(int p_position) {
        return p_position;
    }

    /**
     * Type 1 maps to IMVT_ME_MSG; every other type, including system (0) and other party (2), maps
     * to IMVT_HE_MSG.
     */
    public int getItemViewType(int p_position) {
        ChatHistoryData entity = msgList.get(p_position);
        return entity.getMsgType() == 1 ? IMsgViewType.IMVT_ME_MSG : IMsgViewType.IMVT_HE_MSG;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatHistoryData msgText = msgList.get(position);
        boolean showtime;
        String time;
        // 系统消息
        if (msgText.getMsgType() == 0) {
            // System rows carry a null tag, so a recycled view holding a ViewHolder (non-null tag)
            // is inflated afresh rather than reused.
            if (convertView == null || convertView.getTag() != null) {
                convertView = mInflater.inflate(R.layout.chat_list_system_item, null);
            }
            TextView v = (TextView) convertView.findViewById(R.id.chat_system_message);
            v.setText(ReplaceAllFace.getreplaceface(context, msgText.getBody()));

            time = TimeUtils.FormatChatTime(msgText.getSendTime());
            TextView tvtime = (TextView) convertView.findViewById(R.id.chat_time);
            tvtime.setText(time);
            showtime = msgText.isShow_time();
            if (showtime) {
                tvtime.setVisibility(View.VISIBLE);
            } else {
                tvtime.setVisibility(View.GONE);
            }
            // Marks this view as a system row so the message branch below will not treat it as
            // holding a ViewHolder.
            convertView.setTag(null);
        } else {
            ViewHolder holder;
            // A null tag means either no view or a recycled system row, both of which need a new
            // message layout; otherwise the holder from a row of the same view type is reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                if (msgText.getMsgType() == 1) {// 自己发的消息
                    convertView = mInflater.inflate(R.layout.xmpp_chat_say_me_item, null);
                } else if (msgText.getMsgType() == 2) {// 服务器端发过来的消息
                    convertView = mInflater.inflate(R.layout.xmpp_chat_say_he_item, null);
                }
                holder.chatNickname = (TextView) convertView.findViewById(R.id.chat_nickname);
                holder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                holder.chatMsg = (TextView) convertView.findViewById(R.id.chat_row_text);
                holder.headImageView = (CircularImage) convertView.findViewById(R.id.chat_head_icon);
                holder.chatImage = (ImageView) convertView.findViewById(R.id.chat_raw_photo);
                holder.waitProgress = (ProgressBar) convertView.findViewById(R.id.waiting_progress);
                holder.chatFail = (TextView) convertView.findViewById(R.id.chat_text_fail);
                holder.chatAudioTime = (TextView) convertView.findViewById(R.id.chat_row_text_time);
                holder.chatAudioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);
                holder.layoutText = convertView.findViewById(R.id.chat_layout_text);
                holder.layoutImage = convertView.findViewById(R.id.chat_layout_image);
                holder.layoutAudio = convertView.findViewById(R.id.chat_layout_audio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            showtime = msgText.isShow_time();
            time = TimeUtils.FormatChatTime(msgText.getSendTime());
            holder.chatTime.setText(time);
            if (showtime) {
                holder.chatTime.setVisibility(View.VISIBLE);
            } else {
                holder.chatTime.setVisibility(View.GONE);
            }

            // 设置默认图标
            holder.headImageView.setImageResource(R.drawable.face);
            // Clears any picture left from the previous message bound to this recycled view; the
            // real image, if any, is loaded further down.
            holder.chatImage.setImageBitmap(null);

            // 自己发的消息
            if (msgText.getMsgType() == 1) {
                // Own-message layouts have a separate failure marker and progress bar inside each
                // content section, so the holder fields are re-pointed per chat type on every
                // bind. A chat type outside 0 to 2 keeps whatever the fields last pointed to.
                if (msgText.getChatType() == 2) {// 语音
                    holder.chatFail = (TextView) holder.layoutAudio.findViewById(R.id.chat_text_fail_audio);
                    holder.waitProgress = (ProgressBar) holder.layoutAudio.findViewById(R.id.waiting_progress_audio);
                } else if (msgText.getChatType() == 0) {// 文本
                    holder.chatFail = (TextView) holder.layoutText.findViewById(R.id.chat_text_fail_text);
                    holder.waitProgress = (ProgressBar) holder.layoutText.findViewById(R.id.waiting_progress_text);
                } else if (msgText.getChatType() == 1) {// 图片
                    holder.chatFail = (TextView) holder.layoutImage.findViewById(R.id.chat_text_fail_image);
                    holder.waitProgress = (ProgressBar) holder.layoutImage.findViewById(R.id.waiting_progress_image);
                }
                holder.chatNickname.setVisibility(View.GONE);
            } else  {
                // Other-party rows use the single top-level marker and progress bar, reset here
                // because a reused holder may still point elsewhere.
                holder.chatFail = (TextView) convertView.findViewById(R.id.chat_text_fail);
                holder.waitProgress = (ProgressBar) convertView.findViewById(R.id.waiting_progress);
                String nickname = getHisNickName(msgText);
                // The nickname is shown only in group chats and only when it is non-empty.
                if (!TextUtils.isEmpty(nickname) && XmppUtils.isMultiGroup(msgText.getToJid())) {
                    holder.chatNickname.setVisibility(View.VISIBLE);
                    holder.chatNickname.setText(nickname);
                } else {
                    holder.chatNickname.setVisibility(View.GONE);
                }
            }

            // Send state 1 shows the tappable failure marker, 0 hides both indicators, and 2 shows
            // the progress bar; other values leave visibility as it was on the recycled view.
            int state = msgText.getSendState();
            if (state == 1) {// 发送失败
                holder.chatFail.setVisibility(View.VISIBLE);
                // The message is stored on the marker so imgFailListener can hand it to reSend.
                holder.chatFail.setTag(msgText);
                holder.chatFail.setOnClickListener(imgFailListener);
                holder.waitProgress.setVisibility(View.GONE);
            } else if (state == 0) {// 发送成功
                holder.chatFail.setVisibility(View.GONE);
                holder.waitProgress.setVisibility(View.GONE);
            } else if (state == 2) {// 发送中
                holder.chatFail.setVisibility(View.GONE);
                holder.waitProgress.setVisibility(View.VISIBLE);
            }

            if (msgText.getChatType() == 0) {
                holder.layoutText.setVisibility(View.VISIBLE);
                holder.layoutImage.setVisibility(View.GONE);
                holder.layoutAudio.setVisibility(View.GONE);

                holder.chatMsg.setText(ReplaceAllFace.getreplaceface(context, msgText.getBody()));
            } else if (msgText.getChatType() == 1) {
                holder.layoutText.setVisibility(View.GONE);
                holder.layoutImage.setVisibility(View.VISIBLE);
                holder.layoutAudio.setVisibility(View.GONE);
                if (msgText.getMsgType() == 1) {
                    // The overlay on the image is kept in step with the send progress bar chosen
                    // above.
                    View v = holder.layoutImage.findViewById(R.id.waiting_progress_layout);
                    v.setVisibility(holder.waitProgress.getVisibility());
                }
                String imageurl = msgText.getBody();
                if (!TextUtils.isEmpty(imageurl)) {
                    // While sending (state 2) no holder is passed, so loader callbacks leave the
                    // progress indicators under send-state control; otherwise the loader's start,
                    // complete and fail callbacks toggle them.
                    loadBitmap(holder.chatImage, imageurl, state == 2 ? null : holder);
                    // The URL, possibly a comma-separated list, is kept on the view for
                    // imgChatListener.
                    holder.chatImage.setTag(imageurl);
                    holder.chatImage.setOnClickListener(imgChatListener);
                }
            } else if (msgText.getChatType() == 2) {
                holder.layoutText.setVisibility(View.GONE);
                holder.layoutImage.setVisibility(View.GONE);
                holder.layoutAudio.setVisibility(View.VISIBLE);
                String body = msgText.getBody();
                if (!TextUtils.isEmpty(body)) {
                    // The audio icon background is expected to be an AnimationDrawable; it runs
                    // while the message is marked as playing and is stopped and reset to frame 0
                    // otherwise, so a recycled row never shows a moving icon.
                    AnimationDrawable anim = (AnimationDrawable) holder.chatAudioIcon.getBackground();
                    if (msgText.isShow_playing()) {
                        if (!anim.isRunning())
                            anim.start();
                    } else {
                        if (anim.isRunning()) {
                            anim.stop();
                            anim.selectDrawable(0);
                        }

                    }
                    // Duration is treated as milliseconds and shown as whole seconds with a quote
                    // mark; e.g. 3500 becomes 3" through integer division.
                    VoiceEntity voice = XmppUtils.analyseMsgBody(body,
                            false);
                    if (msgText.isShow_playing()) {
                        // A fixed playing label replaces the duration while the clip plays.
                        holder.chatAudioTime.setText("播放中...");
                    }else{
                        holder.chatAudioTime.setText(voice.getVoiceTime() / 1000
                            + "\"");
                    }
                    View v = (TextView) holder.layoutAudio.findViewById(R.id.chat_tmp_bk);
                    // The message is tagged on the voice bubble so playListener can pass it to
                    // clickToPlay.
                    v.setTag(msgText);
                    v.setOnClickListener(playListener);
                }
            }

            String headurl;
            // Own rows use head_url_me, group-chat rows use the sender's own avatar, and
            // one-to-one rows use head_url_he.
            if (msgText.getMsgType() == 1) {
                headurl = head_url_me;
            } else {
                if (XmppUtils.isMultiGroup(msgText.getToJid())) {
                    headurl = getHisHead(msgText);
                } else {
                    headurl = head_url_he;
                }
            }
            // Empty or default avatar URLs skip loading, so the face drawable set earlier stays.
            if (!TextUtils.isEmpty(headurl) && !headurl.contains("DEFAULT_AVATAR")) {
                loadBitmap(holder.headImageView, headurl, null);
            }
            // The avatar tag carries a username for clickheadview: the group sender in groups, the
            // peer in one-to-one chats, and "" for own messages there.
            if (XmppUtils.isMultiGroup(msgText.getToJid())) {
                holder.headImageView.setTag(XmppUtils.getUsername(msgText.getGroupFrom()));
            } else {
                if (msgText.getMsgType() == 1) {
                    holder.headImageView.setTag("");
                } else {
                    holder.headImageView.setTag(XmppUtils.getUsername(msgText.getToJid()));
                }
            }
            holder.headImageView.setOnClickListener(imgHeadListener);

            // Fresh listeners capture the current position, because a recycled view may have held
            // another position; each of the row's views reports the same index.
            convertView.setOnLongClickListener(new MyOnLongClickListener(
                    position));
            holder.chatMsg.setOnLongClickListener(new MyOnLongClickListener(
                    position));
            holder.chatImage.setOnLongClickListener(new MyOnLongClickListener(
                    position));
            holder.layoutAudio.findViewById(R.id.chat_tmp_bk)
                    .setOnLongClickListener(
                            new MyOnLongClickListener(position));
            // Runs for every message row, so text views in hidden text sections are processed too.
            initMessageTextView(holder.chatMsg);
        }
        return convertView;
    }

    /**
     * This replaces each URLSpan with a MyURLSpan so links open in WebViewActivity. The old URL
     * spans are removed first; other spans, such as the emoji images, stay. The loop stops at the
     * first tel: span, so that span and every URL after it are left without any link span. Text
     * that is not a Spannable is left unchanged.
     */
    private void initMessageTextView(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copies the text with its spans, so offsets read from sp below match
            // positions in style.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                style.removeSpan(url);
            }
            for (URLSpan url : urls) {
                if (url.getURL().startsWith("tel:")) {
                    break;
                }
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(style);
        }
    }

    /**
     * Link span whose tap opens WebViewActivity with the URL passed as an extra.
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
     * Displays url in iv through the shared loader. A holder only matters for images; with a
     * holder, the listener shows both the progress bar and the image overlay on start and hides
     * them on complete or fail. A null holder uses the plain display call with no callbacks.
     */
    public void loadBitmap(ImageView iv, String url,
                           final ViewHolder holder) {
        SimpleImageLoadingListener l = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (holder != null) {
                    holder.waitProgress.setVisibility(View.GONE);
                    holder.layoutImage
                            .findViewById(R.id.waiting_progress_layout)
                            .setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (holder != null) {
                    holder.waitProgress.setVisibility(View.GONE);
                    holder.layoutImage
                            .findViewById(R.id.waiting_progress_layout)
                            .setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                if (holder != null) {
                    holder.waitProgress.setVisibility(View.VISIBLE);
                    holder.layoutImage
                            .findViewById(R.id.waiting_progress_layout)
                            .setVisibility(View.VISIBLE);
                }
            }
        };
        if (holder != null) {
            UniversalImageLoader.getInstance().displayImage(url, iv, l);
        } else {
            UniversalImageLoader.getInstance().displayImage(url, iv);
        }
    }

    /**
     * Caches the row's child views. chatFail and waitProgress are reassigned on every bind to
     * match the message's layout section.
     */
    public final class ViewHolder {
        public TextView chatNickname;
        public TextView chatTime;
        public TextView chatMsg;
        public CircularImage headImageView;
        public ImageView chatImage;
        public ProgressBar waitProgress;
        public TextView chatFail;
        public TextView chatAudioTime;
        public ImageView chatAudioIcon;
        public View layoutText;
        public View layoutImage;
        public View layoutAudio;
    }

    /**
     * Long-click handler bound to a fixed list position.
     */
    private class MyOnLongClickListener implements View.OnLongClickListener {
        public int pos;

        public MyOnLongClickListener(int pos) {
            this.pos = pos;
        }

        /**
         * Returning true consumes the long click after the chat listener has been told the
         * position.
         */
        public boolean onLongClick(View arg0) {
            if (mChatListener != null) {
                mChatListener.itemLongClick(pos);
            }
            return true;
        }

    }

    /**
     * Voice-bubble tap: reads the message from the view tag and asks the chat listener to play it.
     */
    private View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChatHistoryData msgText = (ChatHistoryData) v.getTag();
            if (mChatListener != null) {
                mChatListener.clickToPlay(msgText);
            }
        }
    };

    /**
     * Failure-marker tap: hands the tagged message to the chat listener's reSend.
     */
    private View.OnClickListener imgFailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChatHistoryData msgText = (ChatHistoryData) v.getTag();
            if (mChatListener != null) {
                mChatListener.reSend(msgText);
            }
        }
    };

    /**
     * Image tap: splits the tagged URL on commas and opens ImgSwitchActivity at index 0; e.g.
     * "a,b" gives two entries and shows "a" first.
     */
    private View.OnClickListener imgChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            String imageurl = (String) arg0.getTag();
            Intent intent = new Intent(context, ImgSwitchActivity.class);
            intent.putExtra("address_array", imageurl.split(","));
            intent.putExtra("address_array_pos", 0);
            intent.setAction("action_scan_big_pic");
            context.startActivity(intent);
        }
    };

    /**
     * Avatar tap: passes the view itself so the listener can read the username tag set in getView.
     */
    private View.OnClickListener imgHeadListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (mChatListener != null) {
                mChatListener.clickheadview(arg0);
            }
        }
    };

    /**
     * The switch has only a default branch, so every view consumes its long click and no other
     * action runs.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds the text as a plain SpannableString, dropping earlier spans, and covers its first
     * faceStr.length() characters with the left audio icon. faceStr must not be longer than the
     * text, or setSpan throws IndexOutOfBoundsException.
     */
    private void updateVoiceText(TextView text, String faceStr) {
        SpannableString spanString = new SpannableString(text.getText()
                .toString());
        Drawable d = context.getResources().getDrawable(
                R.drawable.audio_icon_left);

        // An ImageSpan draws nothing useful without bounds, so they are set to the drawable's
        // intrinsic size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, 0, faceStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spanString);
    }
}
