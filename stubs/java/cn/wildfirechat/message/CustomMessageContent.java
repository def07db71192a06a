/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): the app's custom content (contentType 1001, e.g. a payment notice) = a relay
 * message holding only a custom ELEM; it arrives as UnknownMessageContent and the app decodes it. */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public class CustomMessageContent extends MessageContent {
	private String content;

	public String getContent() {
		return content;
	}

	public MessagePayload encode() {
		MessagePayload p = payload(1001);
		p.content = content;
		return p;
	}

	@Override
	public void decode(MessagePayload payload) {
		super.decode(payload);
		content = payload.content;
	}
}
