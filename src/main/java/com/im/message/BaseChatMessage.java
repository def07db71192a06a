package com.im.message;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChatMessage {
    // 会话类型
    private int chatType;

    // 企业ID
    private String entId;

    // 发送方名称
    private String fromName;

    // 发送方头像
    private String fromHeadAvatar;

    // 接收方名称
    private String toName;

    // 接收方头像
    private String toHeadAvatar;

    // 发送方ID
    private String fromUserId;

    public void setValues(int chatType,
                           String entId,
                           String fromName,
                           String fromHeadAvatar,
                           String toName,
                           String toHeadAvatar,
                           String fromUserId) {
        this.chatType = chatType;
        this.entId = entId == null ? "" : entId;
        this.fromName = fromName;
        this.fromHeadAvatar = fromHeadAvatar;
        this.toName = toName;
        this.toHeadAvatar = toHeadAvatar;
        this.fromUserId = fromUserId;
    }

    public void parseJson() {
        JSONObject json = getCustomJson();
        if (json == null) {
            return;
        }
        this.chatType = json.optInt("chat_type");
        this.entId = json.optString("ent_id");
        this.fromName = json.optString("from_name");
        this.fromHeadAvatar = json.optString("from_head_avater");
        this.toName = json.optString("to_name");
        this.toHeadAvatar = json.optString("to_head_avater");
        this.fromUserId = json.optString("from_user_id");
    }

    /**
     * 获取消息类型: 是文本, 图片, 语音, 还是定制消息.
     */
    public abstract int getMessageType();

    /**
     * 添加一条文本元素
     */
    public abstract void addTextElem(String text);

    /**
     * 添加一自定义元素
     */
    public abstract void addCustomElem(JSONObject json);

    /**
     * 是否为自己发的
     */
    public abstract boolean isSelf();

    /**
     * 获取消息ID
     */
    public abstract String getMsgId();

    /**
     * 获取定制消息内容
     */
    public abstract JSONObject getCustomJson();

    /**
     * 获取时间戳
     */
    public abstract long getTimestamp();

    /**
     * 获取fromName
     */
    public String getFromName() {
        return this.fromName;
    }

    /**
     * 获取消息内容, 所有文本元素拼接在一起.
     */
    public abstract String getTextContent();

    /**
     * 下载媒体数据到本地.
     */
    public abstract void downloadMedia();

    /**
     * 构造用于存储的消息body
     */
    public abstract String getBodyFor(String msgId);

    /**
     * 获取消息摘要, 用作离线推送的文字内容.
     */
    public abstract String getSummary();

    /**
     * 根据消息类型, 获取用于页面加载的消息布局类型
     */
    public int getLayoutType() {
        // 消息类型为10, 表示为定制消息
        boolean isSystemMessage = getMessageType() == 10;
        return isSystemMessage ? 0 : (isSelf() ? 1 : 2);
    }

    public void wrapAsCustom() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_name", this.fromName);
            jsonObject.put("from_head_avater", this.fromHeadAvatar);
            jsonObject.put("from_user_id", this.fromUserId);
            jsonObject.put("to_name", this.toName);
            jsonObject.put("to_head_avater", this.toHeadAvatar);
            jsonObject.put("from_user_type", "service");
            jsonObject.put("ent_id", this.entId);
            jsonObject.put("chat_type", this.chatType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addCustomElem(jsonObject);
    }

    /**
     * 转换数据库存放的对象
     */
    public ChatMessageItem toChatMessageItem(boolean toPeer, String fromId, String toId) {
        ChatMessageItem chatMessageItem = new ChatMessageItem();
        chatMessageItem.setFrom_id(fromId);
        chatMessageItem.setTo_id(toId);
        chatMessageItem.setFrom_name(toPeer ? this.toName : this.fromName);
        chatMessageItem.setFrom_head_avater(toPeer ? this.toHeadAvatar : this.fromHeadAvatar);
        chatMessageItem.setTo_ent_id(this.entId);
        chatMessageItem.setChat_type(this.chatType);
        chatMessageItem.setMessage_type(this.getMessageType());
        chatMessageItem.setLayout_type(this.getLayoutType());
        chatMessageItem.setSend_time(this.getTimestamp());
        return chatMessageItem;
    }
}
