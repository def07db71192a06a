/*
 * Wraps a text chat message: it is built either from a received TIMMessage or from a string as a
 * single text element. It stores no file, and its offline-push text is the sender name and body
 * joined by a colon.
 */
package com.tencent.qcloud.chat.utils;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

public class TextMessage extends BaseMessage {
	public TextMessage(TIMMessage message) {
		super(message);
	}
	/**
	 * The no-argument super constructor has to provide this.message, because the text element is
	 * appended to it.
	 */
	public TextMessage(String message) {
		super();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(message);
		this.message.addElement(elem);
	}

	@Override
	public void saveToFile() {

	}

	@Override
	public String getLocalFile() {
		return null;
	}

	@Override
	public String getOffPushText() {
		return getFromName() + ":" + getBodyText();
	}
}
