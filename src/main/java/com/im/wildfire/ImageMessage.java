/*
 * Wraps a Wildfire image message. Outgoing ones are built from a local file with a scaled
 * thumbnail attached, and incoming ones wrap an SDK Message. The remote URL serves as the text
 * content. Chat-list bodies are JSON built from the local path and that URL.
 */
package com.im.wildfire;

import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.Message;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.im.message.ChatMessageHelper;

public class ImageMessage extends WildfireMessage {
	
	public ImageMessage(String localPath){
		this(localPath, false);
	}

	public ImageMessage(Message message) {
		super(message);
		ImageMessageContent content=(ImageMessageContent) getMessageContent();
		content.getThumbnail();
	}
	
	public ImageMessage(String localPath,boolean highQuality){
		super(new ImageMessageContent(localPath));
		ImageMessageContent content=(ImageMessageContent) getMessageContent();
		// The thumbnail is produced from the file when the message is constructed, so the file at
		// localPath is read at that point.
		content.setThumbnail(ImageUtils.loadScaledBitmap(localPath, 200));
	}
	
	public String getLocalPath(){
		ImageMessageContent content=(ImageMessageContent) getMessageContent();
		return content.localPath;
	}

	@Override
	public void downloadMedia() {
	}

	@Override
	public String getTextContent() {
		ImageMessageContent content = (ImageMessageContent) getMessageContent();
		return content.remoteUrl;
	}

	@Override
	public int getMessageType() {
		return 1;
	}
	
	public String getImagePath(){
		ImageMessageContent content = (ImageMessageContent) getMessageContent();
		return content.localPath;
	}

	@Override
	public String getSummary() {
		return getFromName()+":[图片]";
	}

	@Override
	public ChatMessageItem toChatMessageItem(boolean select, String title, String fromAvatar) {
		ChatMessageItem item = super.toChatMessageItem(select, title, fromAvatar);
		String localPath = getLocalPath();
		// getImagePath and getLocalPath both read content.localPath, so both branches build the
		// same body.
		if(!select){
			item.setBody(ChatMessageHelper.buildFileJson(getImagePath(), getTextContent()));
		}else {
			item.setBody(ChatMessageHelper.buildFileJson(localPath, getTextContent()));
		}
		item.setMsg_id(getMsgId());
		return item;
	}

	@Override
	public String getBodyFor(String url) {
		// ImClient.send calls this after upload, pairing the local path with the new remote URL.
		return ChatMessageHelper.buildFileJson(getLocalPath(),url);
	}

}
