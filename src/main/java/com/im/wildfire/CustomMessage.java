/*
 * Wraps a Wildfire custom message whose content string is a JSON object with an integer "action"
 * and a "description" object. The JSON is parsed again on every call to getPayload, getAction or
 * getDescription. Only action 20 produces a summary.
 */
package com.im.wildfire;

import cn.wildfirechat.message.CustomMessageContent;
import cn.wildfirechat.message.Message;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;

import org.json.JSONObject;

public class CustomMessage extends WildfireMessage{

	public CustomMessage(Message message) {
		super(message);
	}
	
	public JSONObject getPayload() {
		JSONObject payload=null;
		// Any failure is logged and returns null, including a content that is not
		// CustomMessageContent or a string that is not valid JSON.
		try {
			CustomMessageContent content = (CustomMessageContent) getMessageContent();
			String str = content.getContent();
			payload=new JSONObject(str);
		} catch (Exception e) {
			AppLogger.logError("", "parse json error");
			return null;
		}
		return payload;
	}
	
	public int getAction(){
		JSONObject payload=getPayload();
		if (payload!=null) {
			// optInt returns 0 when "action" is absent, the same value as the no-payload case.
			return payload.optInt("action");
		}
		return 0;
	}
	
	public JSONObject getDescription() {
		JSONObject payload=getPayload();
		if (payload!=null) {
			return payload.optJSONObject("description");
		}
		return null;
	}

	@Override
	public int getMessageType() {
		return 10;
	}

	@Override
	public String getTextContent() {
		CustomMessageContent content = (CustomMessageContent) getMessageContent();
		return content.getContent();
	}

	@Override
	public void downloadMedia() {
	}

	@Override
	public String getSummary() {
		// For action 20 with description {"amt":"12.5"} the summary is "收款 12.5元". Every other
		// case gives an empty string, which applyPushContent treats as having no push text.
		if(getAction()==20){
			JSONObject description = getDescription();
			if(description==null){
				return "";
			}
			return "收款 "+description.optString("amt")+"元";
		}
		return "";
	}

	@Override
	public ChatMessageItem toChatMessageItem(boolean select,String title,String fromAvatar) {
		return null;
	}

	@Override
	public String getBodyFor(String url) {
		return null;
	}

}
