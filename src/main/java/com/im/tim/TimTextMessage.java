package com.im.tim;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

public class TimTextMessage extends TimBaseMessage {
    public TimTextMessage(TIMMessage message) {
        super(message);
    }

    public TimTextMessage(String textMessage) {
        TIMTextElem timTextElem = new TIMTextElem();
        timTextElem.setText(textMessage);
        timMessage.addElement(timTextElem);
    }

    @Override
    public void downloadMedia() {

    }

    @Override
    public String getSummary() {
        return getFromName() + ":" + getTextContent();
    }

    @Override
    public ChatMessageItem toChatMessageItem(boolean toPeer, String fromId, String toId) {
        ChatMessageItem chatMessageItem = super.toChatMessageItem(toPeer, fromId, toId);
        chatMessageItem.setBody(getTextContent());
        chatMessageItem.setMsg_id(getMsgId());
        return chatMessageItem;
    }

    @Override
    public String getBodyFor(String msgId) {
        return getTextContent();
    }
}
