/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): voice content (contentType 2, duration in seconds) = relay sound ELEM. */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public class SoundMessageContent extends MediaMessageContent {
	private int duration;

	public SoundMessageContent() {
	}

	public SoundMessageContent(int duration, String localPath) {
		this.duration = duration;
		this.localPath = localPath;
	}

	public int getDuration() {
		return duration;
	}

	public MessagePayload encode() {
		MessagePayload p = payload(2);
		p.content = String.valueOf(duration);
		return p;
	}

	@Override
	public void decode(MessagePayload payload) {
		super.decode(payload);
		try {
			duration = Integer.parseInt(payload.content);
		} catch (NumberFormatException e) {
			duration = 0;
		}
	}
}
