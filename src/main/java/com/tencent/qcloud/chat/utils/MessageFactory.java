/*
 * Chooses the message wrapper class for a received TIMMessage by counting its element types.
 */
package com.tencent.qcloud.chat.utils;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

/**
 * 消息工厂，用于消息构造
 *
 */
public class MessageFactory {

    /**
     * Only the static method is meant to be used, so no instances are made.
     */
    private MessageFactory() {
    }

    /**
     * 根据TIMMessage，构造消息实体
     */
    public static BaseMessage getMessage(TIMMessage msg){
        int imageCount = 0;
        int soundCount = 0;
        int textCount = 0;
        int customCount = 0;
        for(int i = 0; i < msg.getElementCount(); ++i){
            TIMElem elem = msg.getElement(i);
            if(elem.getType() == TIMElemType.Image){
                imageCount++;
            }
            if(elem.getType() == TIMElemType.Sound){
                soundCount++;
            }

            if(elem.getType() == TIMElemType.Text){
                textCount++;
            }
            if(elem.getType() == TIMElemType.Custom){
                customCount++;
            }
            
        }

        // Precedence is image, then sound, then text, then custom, whatever the element order; for
        // example, a text plus an image element yields ImageMessage. An empty message, or one with
        // none of these types, gives null.
        if(imageCount > 0){
            return new ImageMessage(msg);
        }else if(soundCount > 0){
            return new VoiceMessage(msg);
        }else if(textCount>0){
            return new TextMessage(msg);
        }else if(customCount > 0){
            return new CustomMessage(msg);
        }
        return null;
    }
}
