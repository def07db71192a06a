/*
 * Turns an SDK Message into the matching WildfireMessage subclass, or returns null when no wrapper
 * fits. Contents the SDK left as UnknownMessageContent are first decoded again from their raw
 * payload according to content type, and message.content is replaced in place. Those messages then
 * go through the same instanceof dispatch as ordinary ones.
 */
package com.im.wildfire;

import android.util.Log;

import cn.wildfirechat.message.CustomMessageContent;
import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.UnknownMessageContent;
import cn.wildfirechat.message.core.MessagePayload;

public class MessageFactory {
	public static WildfireMessage fromMessage(Message message){
		// Decode payloads the SDK could not map into a known content type
		if(message.content instanceof UnknownMessageContent){
			UnknownMessageContent unknownMessageContent=(UnknownMessageContent) message.content;
			MessagePayload payload = unknownMessageContent.getOrignalPayload();
			// Without the original payload there is nothing to decode, so no wrapper is returned.
			if(payload==null){
				return null;
			}
			MessageContent content=null;
			// Types 1, 3, 2 and 1001 map to text, image, sound and custom contents. Any other type
			// stays unknown and falls through to the final null.
			switch (payload.contentType) {
			case 1:
				content=new TextMessageContent();
				content.decode(payload);
				message.content=content;
				break;
			case 3:
				content=new ImageMessageContent();
				content.decode(payload);
				message.content=content;
				break;
			case 2:
				content=new SoundMessageContent();
				content.decode(payload);
				message.content=content;
				break;
			case 1001:
				content=new CustomMessageContent();
				content.decode(payload);
				message.content=content;
				break;
			default:
				break;
			}
			// This is logged for every unknown content, whether or not it was decoded.
			Log.d("imshc","unknownMessageContent type=:"+payload.contentType);
		}
		if(message.content instanceof TextMessageContent){
			return new TextMessage(message);
		}else if(message.content instanceof ImageMessageContent){
			return new ImageMessage(message);
		}else if(message.content instanceof SoundMessageContent){
			return new SoundMessage(message);
		}else if(message.content instanceof CustomMessageContent){
			return new CustomMessage(message);
		}
		return null;
	}
}
