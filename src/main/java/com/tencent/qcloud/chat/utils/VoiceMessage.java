/*
 * Wraps a voice chat message, built either from a received TIMMessage or from a recording path and
 * duration. Its audio is cached under the sound element's uuid plus ".mp4".
 */
package com.tencent.qcloud.chat.utils;

import com.cn.tc.client.eetopin_merchant.utils.v;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

public class VoiceMessage extends BaseMessage {
	public VoiceMessage(TIMMessage message) {
		super(message);
	}
	public VoiceMessage(long duration, String recording) {
		super();
		TIMSoundElem sound = new TIMSoundElem();
		sound.setPath(recording);
		sound.setDuration(duration);
		message.addElement(sound);
	}

	public TIMSoundElem getMainElem() {
		TIMSoundElem elem = null;
		// Returns the first Sound element found, or null when the message has none.
		for(int i=0; i<message.getElementCount(); ++i) {
			if(message.getElement(i).getType() == TIMElemType.Sound) {
				elem = (TIMSoundElem)message.getElement(i);
				break;
			}
		}
		return elem;
	}

	@Override
	public void saveToFile() {
		TIMSoundElem elem = getMainElem();
		if(elem != null) {
			String filename = elem.getUuid()+".mp4";
			// The cache-file check avoids repeating the call for a uuid whose file already exists;
			// nothing happens without a sound element.
			if(!FileUtil.isCacheFileExist(filename)) {
				v.a(getBodyText(), FileUtil.getCacheFilePath(filename), true);
			}
		}
	}

	@Override
	public String getLocalFile() {
		TIMSoundElem elem = getMainElem();
		// The cache path is returned whether or not saveToFile has written the file yet.
		return elem == null ? null: FileUtil.getCacheFilePath(elem.getUuid()+".mp4");
	}

	@Override
	public String getOffPushText() {
		return getFromName() + ":[\u8bed\u97f3]";
	}
}
