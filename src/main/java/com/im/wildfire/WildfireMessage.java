/*
 * Base for the Wildfire wrappers, holding the SDK Message that ImClient.send stamps and sends.
 * Locally built messages get the current user as sender and the current time in milliseconds as
 * messageUid. getMsgId exposes that messageUid as the item id until send replaces it with the
 * server id.
 */
package com.im.wildfire;

import android.text.TextUtils;

import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.remote.ChatManager;

import com.im.message.BaseChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WildfireMessage extends BaseChatMessage {
	protected Message message;
	public WildfireMessage(){
		message=new Message();
		message.sender=ChatManager.Instance().getUserId();
		message.messageUid=System.currentTimeMillis();
	}
	
	public WildfireMessage(MessageContent content){
		this();
		message.content=content;
	}
	
	public WildfireMessage(Message message){
		this.message=message;
		parseJson();
	}
	
	protected MessageContent getMessageContent(){
		return message.content;
	}
	
	@Override
	public String getMsgId() {
		if(message==null){
			throw new NullPointerException();
		}
		return ""+message.messageUid;
	}

	@Override
	public boolean isSelf() {
		// With no message or no logged-in user, the message counts as the user's own.
		if(message==null||ChatManager.Instance().getUserId()==null){
			return true;
		}
		return ChatManager.Instance().getUserId().equals(message.sender);
	}
	
	@Override
	public long getTimestamp() {
		// When serverTime is zero or negative, the current time is used instead. Both paths return
		// seconds, e.g. 1700000000123 ms gives 1700000000.
		if(message.serverTime<=0){
			return (System.currentTimeMillis()/1000);
		}
		return message.serverTime/1000;
	}

	@Override
	public void addTextElem(String body) {
		MessageContent content=getMessageContent();
		// Only media contents take the body, storing it as their remoteUrl. Other contents ignore
		// it.
		if(content instanceof MediaMessageContent){
			((MediaMessageContent)content).remoteUrl=body;
		}
	}

	@Override
	public void addCustomElem(JSONObject custom) {
		MessageContent content=getMessageContent();
		if(content==null||custom==null){
			return;
		}
		// Custom data is stored as a JSON string in content.extra. getCustomJson parses it back
		// and returns null when it is empty or malformed.
		content.extra=custom.toString();
	}

	@Override
	public JSONObject getCustomJson() {
		MessageContent content=getMessageContent();
		if(content==null){
			return null;
		}
		String extra= content.extra;
		if(TextUtils.isEmpty(extra)){
			return null;
		}
		try {
			return new JSONObject(extra);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setPushContent(String pushContent) {
		if(message==null||message.content==null){
			return;
		}
		message.content.pushContent=pushContent;
	}
}
