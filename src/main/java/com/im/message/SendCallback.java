package com.im.message;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;

public interface SendCallback {
    /**
     * 消息发送成功回调
     */
    void onSendSuccess(String localMessageId, ChatMessageItem chatMessageItem);


    /**
     * 消息发送失败
     */
    void onSendFailure(String localMessageId, ChatMessageItem chatMessageItem);
}
