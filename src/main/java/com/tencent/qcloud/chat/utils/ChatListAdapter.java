/*
 * Binds each ChatLatestItem to one chat_list_item row, keeping the row's child views in a
 * ViewHolder stored as its tag so a recycled row skips the lookups. Every bind first resets the
 * delete button to hidden, the time to visible and the avatar to the default face. This means no
 * state from the row's previous item carries over before the item's own values are applied.
 */
package com.tencent.qcloud.chat.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.a.b;
import com.cn.tc.client.eetopin_merchant.utils.q;
import com.cn.tc.client.eetopin_merchant.utils.u;
import com.cn.tc.client.eetopin_merchant.utils.v;

public class ChatListAdapter extends b<ChatLatestItem> {

    public ChatListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        ChatLatestItem item = datalist.get(pos);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);

            holder = new ViewHolder();
            holder.nickName = (TextView) convertView.findViewById(R.id.chat_list_item_nickname);// 好友昵称

            holder.time = (TextView) convertView.findViewById(R.id.chat_list_item_time);// 最新发言时间

            holder.lastMessage = (TextView) convertView.findViewById(R.id.chat_list_item_msgcontent);// 最新信息内容

            holder.txtcount = (TextView) convertView.findViewById(R.id.chat_list_item_new_count);// 消息数量


            holder.headImageView = (ImageView) convertView.findViewById(R.id.chat_list_item_head_avatar);// 好友头像

            holder.btndel=(Button)convertView.findViewById(R.id.chat_list_item_btn_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.btndel.setVisibility(View.GONE);
        holder.time.setVisibility(View.VISIBLE);
        holder.headImageView.setImageResource(R.drawable.face);

        // The badge uses INVISIBLE so it keeps its space; e.g. a count of 3 shows "3", while 0 or
        // a negative count hides it.
        if (item.getNew_count() <= 0) {
            holder.txtcount.setVisibility(View.INVISIBLE);
        } else {
            holder.txtcount.setVisibility(View.VISIBLE);
            holder.txtcount.setText(item.getNew_count() + "");
        }

        // 头像
        String head = item.getTo_head_avater();
        u.a().a(head,
                holder.headImageView);

        holder.nickName.setText(item.getTo_name());

        // A time of 0 or less hides the time view, undoing the reset above; a positive time is
        // shown as the text v.a returns.
        if (item.getUpdate_time() <= 0)
            holder.time.setVisibility(View.GONE);
        else
            holder.time.setText(v.a(item.getUpdate_time()));

        holder.lastMessage.setText(q.a(context, item
                .getBody(), false));

        return convertView;
    }


    /**
     * Filled once at inflation; btndel is only ever hidden in this adapter.
     */
    public final class ViewHolder {
        public TextView nickName;// 好友昵称
        public TextView time;// 最新发言时间
        public TextView lastMessage;// 最新信息内容
        public TextView txtcount;
        public ImageView headImageView;
        public Button btndel;
    }
}
