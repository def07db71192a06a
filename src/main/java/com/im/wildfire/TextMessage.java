/*
 * Wraps a Wildfire plain-text message. Its text is the chat-list body, and prefixed with the
 * sender name it becomes the summary used as push text.
 */
package com.im.wildfire;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;

public class TextMessage extends WildfireMessage {
	public TextMessage(Message message) {
		super(message);
	}

	public TextMessage(String content) {
		super(new TextMessageContent(content));
	}

	@Override
	public void downloadMedia() {
		
	}

	@Override
	public String getTextContent() {
		TextMessageContent content=(TextMessageContent) getMessageContent();
		return content.getContent();
	}

	@Override
	public int getMessageType() {
		return 0;
	}

	@Override
	public String getSummary() {
		return getFromName()+":"+getTextContent();
	}

	@Override
	public ChatMessageItem toChatMessageItem(boolean select,String title,String fromAvatar) {
		ChatMessageItem item= super.toChatMessageItem(select, title, fromAvatar);
		item.setBody(getTextContent());
		item.setMsg_id(getMsgId());
		return item;
	}

	@Override
	public String getBodyFor(String url) {
		// Text carries no uploaded media, so the URL is ignored and the body stays the text
		// itself.
		return getTextContent();
	}

}
