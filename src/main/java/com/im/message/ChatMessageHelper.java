package com.im.message;

import android.content.Context;
import android.content.Intent;

import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.dao.ChatLatestDao;
import com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.RedPointUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新消息处理类
 */
public class ChatMessageHelper {
    public static String buildFileJson(String localFile, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filepath", localFile);
            jsonObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildMediaJson(long duration, String localFile, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("duration", duration);
            jsonObject.put("filepath", localFile);
            jsonObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String getFilePath(ChatMessageItem item) {
        String body = item.getBody();
        try {
            JSONObject json = new JSONObject(body);
            return json.optString("filepath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUrl(ChatMessageItem item) {
        String body = item.getBody();
        try {
            JSONObject json = new JSONObject(body);
            return json.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getDuration(ChatMessageItem item) {
        String body = item.getBody();
        try {
            JSONObject json = new JSONObject(body);
            return json.optInt("duration", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 清除小红点的提示
     */
    public static void clearUnread(Context context, String toId) {
        SharedPrefs newMessageCountPrefs = SharedPrefs.getInstance("PREF_NAME_IM_NEW_COUNT", context); // 通道消息数记录
        int newMessageCount = newMessageCountPrefs.getInt("IM_ALL_COUNT", 0);
        int senderMessageCount = newMessageCountPrefs.getInt(toId, 0);

        if (newMessageCount > 0 && (newMessageCount - senderMessageCount) <= 0) {
            // SharedPreferences 新消息记录
            SharedPrefs jynewPrefs = SharedPrefs.getInstance(context);
            jynewPrefs.putBoolean("JY_HAS_NEW_MSG", false);
            RedPointUtils.sendRedPointBroadcast(context, false);
        }

        int newCount = Math.max(0, newMessageCount - senderMessageCount);
        newMessageCountPrefs.putInt("IM_ALL_COUNT", newCount);
        newMessageCountPrefs.remove(toId);

    }

    /**
     * 设置小红点的提示
     */
    public static void addUnread(Context context, String toId, int addCount) {
        SharedPrefs newMessageCountPrefs = SharedPrefs.getInstance("PREF_NAME_IM_NEW_COUNT", context); // 通道消息数记录
        int newMessageCount = newMessageCountPrefs.getInt("IM_ALL_COUNT", 0);
        int senderMessageCount = newMessageCountPrefs.getInt(toId, 0) + addCount;

        newMessageCountPrefs.putInt("IM_ALL_COUNT", newMessageCount + addCount);
        newMessageCountPrefs.putInt(toId, senderMessageCount);

        SharedPrefs jynewPrefs = SharedPrefs.getInstance(context);
        jynewPrefs.putBoolean("JY_HAS_NEW_MSG", true);
        RedPointUtils.sendRedPointBroadcast(context, true);
    }

    public static ChatLatestItem toLatestItem(ChatMessageItem chatMessage,
                                               String to_name,
                                               String to_head_avater,
                                               String to_ent_id) {
        String body = chatMessage.getBody();
        switch (chatMessage.getMessage_type()) {
            case 0:
                body = chatMessage.getBody();
                break;
                case 1:
                    body = "[图片]";
                    break;
                case 2:
                    body = "[语音]";
                    break;
        }
        ChatLatestItem chatMessageItem = new ChatLatestItem();
        chatMessageItem.setBody(body);
        chatMessageItem.setFrom_id(chatMessage.getFrom_id());
        chatMessageItem.setTo_id(chatMessage.getTo_id());
        chatMessageItem.setChat_type(chatMessage.getChat_type());
        chatMessageItem.setTo_head_avater(to_head_avater);
        chatMessageItem.setTo_name(to_name);
        chatMessageItem.setTo_ent_id(to_ent_id);
        chatMessageItem.setUpdate_time(chatMessage.getSend_time());
        return chatMessageItem;
    }

    /**
     * 将一个消息存入到数据库, 顺便更新最近联系人表
     */
    public static ChatLatestItem saveMessage(Context context, ChatMessageItem chatMessage, ChatLatestItem chatLatestItem) {
        ChatMessageDao.getInstance(context).save(chatMessage);
        ChatLatestItem chatLatestItem1 = ChatLatestDao.getInstance(context).findByFromAndTo(chatMessage.getFrom_id(), chatMessage.getTo_id());

        if (chatLatestItem1 == null) {
            if (chatLatestItem == null) {
                chatLatestItem = toLatestItem(chatMessage, chatMessage.getFrom_name(), chatMessage.getFrom_head_avater(), chatMessage.getTo_ent_id());
            }
        } else {
            String body = chatMessage.getBody();
            switch (chatMessage.getMessage_type()) {
                case 0:
                    body = chatMessage.getBody();
                    break;
                case 1:
                    body = "[图片]";
                    break;
                case 2:
                    body = "[语音]";
                    break;
            }

            if (chatLatestItem != null) {
                chatLatestItem1.setTo_name(chatLatestItem.getTo_name());
                chatLatestItem1.setTo_head_avater(chatLatestItem.getTo_head_avater());
            } else {
                chatLatestItem1.setTo_name(chatMessage.getFrom_name());
                chatLatestItem1.setTo_head_avater(chatMessage.getFrom_head_avater());
            }
            chatLatestItem1.setBody(body);
            chatLatestItem1.setUpdate_time(chatMessage.getSend_time());
            chatLatestItem = chatLatestItem1;
        }
        ChatLatestDao.getInstance(context).save(chatLatestItem);
        return chatLatestItem;
    }

    public static void openChatByCustomer(Context context,
                                             CustomerInfo customerInfo,
                                             String entId,
                                             int chatType,
                                             int vipstate) {
        startChatActivity(context,
                customerInfo.getUser_id() + "",
                customerInfo.getNickName(),
                customerInfo.getAvtar_path(), entId, chatType, vipstate);
    }

    public static void openChatByItem(Context context, ChatLatestItem chatLatestItem) {
        startChatActivity(context,
                chatLatestItem.getTo_id(),
                chatLatestItem.getTo_name(),
                chatLatestItem.getTo_head_avater(),
                chatLatestItem.getTo_ent_id(),
                chatLatestItem.getChat_type(), chatLatestItem.getVip_state());
    }

    public static void startChatActivity(Context context,
                                          String toId,
                                          String toName,
                                          String toHeadAvatar,
                                          String toEntId,
                                          int chatType,
                                          int vipstate) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("to_id", toId);
        intent.putExtra("to_name", toName);
        intent.putExtra("to_head_url", toHeadAvatar);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("to_ent_id", toEntId);
        intent.putExtra("shopvipstate", vipstate);
        context.startActivity(intent);
    }

}
