/*
 * Wraps a Wildfire voice message holding a duration, a local file path and a remote URL, which
 * serves as the text content. downloadMedia fetches the remote audio into a local file named from
 * the server time plus ".amr" and points localPath at it. The chat-list body and getBodyFor then
 * report that path.
 */
package com.im.wildfire;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.SoundMessageContent;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.im.message.ChatMessageHelper;
import com.im.tim.MediaPathUtils;

public class SoundMessage extends WildfireMessage {

	public SoundMessage(Message message) {
		super(message);
	}
	
	public SoundMessage(long duration,String path){
		// The duration is narrowed to int for the SDK content, so values above Integer.MAX_VALUE
		// wrap.
		super(new SoundMessageContent((int)duration, path));
	}

	public long getDuration() {
		SoundMessageContent content = (SoundMessageContent)getMessageContent();
		return content.getDuration();
	}
	
	public String getPath() {
		SoundMessageContent content = (SoundMessageContent)getMessageContent();
		return content.localPath;
	}
	

	@Override
	public String getTextContent() {
		SoundMessageContent content = (SoundMessageContent) getMessageContent();
		return content.remoteUrl;
	}

	@Override
	public void downloadMedia() {
		// The file name comes from message.serverTime, e.g. 1700000000123 gives
		// "1700000000123.amr", resolved through MediaPathUtils. localPath is set once
		// downloadAudio returns.
		String newPath = MediaPathUtils.resolvePath(message.serverTime + ".amr");
		CommonUtils.downloadAudio(getTextContent(), newPath, true);
		SoundMessageContent content = (SoundMessageContent) getMessageContent();
		content.localPath=newPath;
	}

	@Override
	public int getMessageType() {
		return 2;
	}

	@Override
	public String getSummary() {
		return getFromName()+":[语音]";
	}

	public String getCachedPath() {
		SoundMessageContent content = (SoundMessageContent) getMessageContent();
		return content.localPath;
	}

	@Override
	public ChatMessageItem toChatMessageItem(boolean select, String title, String fromAvatar) {
		ChatMessageItem item = super.toChatMessageItem(select, title, fromAvatar);
		long length = getDuration();
		String path=getPath();
		// getCachedPath and getPath both read content.localPath, so both branches build the same
		// body.
		if(!select){
			item.setBody(ChatMessageHelper.buildMediaJson(length, getCachedPath(), getTextContent()));
		}else {
			item.setBody(ChatMessageHelper.buildMediaJson(length, path, getTextContent()));
		}
		item.setMsg_id(getMsgId());
		return item;
	}

	@Override
	public String getBodyFor(String url) {
		return ChatMessageHelper.buildMediaJson(getDuration(), getPath(),url);
	}
}
