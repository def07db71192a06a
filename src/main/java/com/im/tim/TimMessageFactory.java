package com.im.tim;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

/**
 * 工厂消息类, 根据TIMMessage构造出其子类
 */
public class TimMessageFactory {
    public static TimBaseMessage fromTimMessage(TIMMessage message) {
        int imageCount = 0;
        int soundCount = 0;
        int textCount = 0;
        int customCount = 0;
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            if (elem.getType() == TIMElemType.Image) {
                imageCount++;
            }
            if (elem.getType() == TIMElemType.Sound) {
                soundCount++;
            }
            if (elem.getType() == TIMElemType.Text) {
                textCount++;
            }
            if (elem.getType() == TIMElemType.Custom) {
                customCount++;
            }
        }


        if (imageCount > 0) {
            return new TimImageMessage(message);
        } else if (soundCount > 0) {
            return new TimSoundMessage(message);
        }
        else if (textCount > 0) {
            return new TimTextMessage(message);
        }
        else if (customCount > 0) {
            return new TimCustomMessage(message);
        }
        return null;
    }
}
