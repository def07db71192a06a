/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): image content (contentType 3) = relay image ELEM; the thumbnail stays local. */
package cn.wildfirechat.message;

import android.graphics.Bitmap;

import cn.wildfirechat.message.core.MessagePayload;

public class ImageMessageContent extends MediaMessageContent {
	private Bitmap thumbnail;

	public ImageMessageContent() {
	}

	public ImageMessageContent(String localPath) {
		this.localPath = localPath;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public MessagePayload encode() {
		return payload(3);
	}
}
