/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): a content of a type the SDK does not register (here 1001), kept as its payload. */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public class UnknownMessageContent extends MessageContent {
	private MessagePayload payload;

	public MessagePayload getOrignalPayload() {
		return payload;
	}

	public MessagePayload encode() {
		return payload;
	}

	@Override
	public void decode(MessagePayload payload) {
		super.decode(payload);
		this.payload = payload;
	}
}
