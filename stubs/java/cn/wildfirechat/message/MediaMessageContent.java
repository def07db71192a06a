/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): content with a file: localPath here, remoteUrl once uploaded. */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public abstract class MediaMessageContent extends MessageContent {
	public String localPath;
	public String remoteUrl;

	@Override
	public void decode(MessagePayload payload) {
		super.decode(payload);
		localPath = payload.localMediaPath;
		remoteUrl = payload.remoteMediaUrl;
	}

	protected MessagePayload payload(int contentType) {
		MessagePayload p = super.payload(contentType);
		p.localMediaPath = localPath;
		p.remoteMediaUrl = remoteUrl;
		return p;
	}
}
