/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): text content (contentType 1) = relay text ELEM. */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public class TextMessageContent extends MessageContent {
	private String content;

	public TextMessageContent() {
	}

	public TextMessageContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public MessagePayload encode() {
		MessagePayload p = payload(1);
		p.searchableContent = content;
		return p;
	}

	@Override
	public void decode(MessagePayload payload) {
		super.decode(payload);
		content = payload.searchableContent;
	}
}
