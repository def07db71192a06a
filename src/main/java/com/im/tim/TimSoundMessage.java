/*
 * Wraps a Tencent IM message that carries a voice clip and exposes the clip's duration and path.
 * It caches the audio locally in a file named from the element's uuid plus ".amr". Every accessor
 * looks up the message's first sound element. downloadMedia fills the cache that getLocalPath
 * points to, and toChatMessageItem chooses between that cached path and the element's own path.
 */
package com.im.tim;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.im.message.ChatMessageHelper;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

public class TimSoundMessage extends TimBaseMessage {

	public TimSoundMessage(TIMMessage timMessage) {
		super(timMessage);
	}
	
	public TimSoundMessage(long duration,String path) {
		TIMSoundElem soundElem=new TIMSoundElem();
		soundElem.setPath(path);
		soundElem.setDuration(duration);
		timMessage.addElement(soundElem);
	}

	/**
	 * Assumes a sound element exists, because getSoundElem returns null when there is none.
	 */
	public long getDuration(){
		TIMSoundElem soundElem=getSoundElem();
		return soundElem.getDuration();
	}
	
	public String getPath() {
		TIMSoundElem soundElem=getSoundElem();
		return soundElem.getPath();
	}
	
	public TIMSoundElem getSoundElem() {
		// Returns the first element of type Sound in element order, or null when no such element
		// is present.
		for (int i = 0; i < timMessage.getElementCount(); i++) {
			if(timMessage.getElement(i).getType()==TIMElemType.Sound){
				return (TIMSoundElem) timMessage.getElement(i);
			}
		}
		return null;
	}

	@Override
	public void downloadMedia() {
		TIMSoundElem elem = getSoundElem();
		if(elem==null){
			return;
		}

		String uuid=elem.getUuid();

		// Skips the download when the uuid-named file is already cached, so repeated calls do not
		// fetch it again.
		if (!MediaPathUtils.fileExists(uuid + ".amr")) {
			CommonUtils.downloadAudio(getTextContent(), MediaPathUtils.resolvePath(uuid + ".amr"), true);
		}
	}

	public String getLocalPath() {
		TIMSoundElem elem = getSoundElem();
		if(elem==null){
			return null;
		}
		return MediaPathUtils.resolvePath(elem.getUuid()+".amr");
	}

	@Override
	public String getSummary() {
		return getFromName()+":[语音]";
	}

	@Override
	public ChatMessageItem toChatMessageItem(boolean select,String title,String fromAvator) {
		ChatMessageItem item= super.toChatMessageItem(select, title, fromAvator);
		long length = getDuration();
		String url=getPath();
		// Unselected items point at the local cache file, and selected ones point at the element's
		// own path.
		if(!select){
			item.setBody(ChatMessageHelper.buildMediaJson(length, getLocalPath(), getTextContent()));
		}else {
			item.setBody(ChatMessageHelper.buildMediaJson(length, url, getTextContent()));
		}
		item.setMsg_id(getMsgId());
		return item;
	}

	@Override
	public String getBodyFor(String url) {
		return ChatMessageHelper.buildMediaJson(getDuration(),getPath(),url);
	}

}
