/*
 * Thin facade over the Wildfire ChatManager, reached through a lazily created shared instance.
 * init must run first, because every other method goes through ChatManager.Instance(). send stamps
 * push text, conversation and sender onto the wrapper's Message. On success it rewrites the
 * caller's ChatMessageItem with the server id and send time, and for media it also sets a body
 * carrying the uploaded URL.
 */
package com.im.wildfire;

import android.app.Application;
import android.text.TextUtils;

import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.OnConnectionStatusChangeListener;
import cn.wildfirechat.remote.OnReceiveMessageListener;
import cn.wildfirechat.remote.SendMessageCallback;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.im.message.SendCallback;
import com.tencent.imsdk.TIMCallBack;

public class ImClient {
	private static ImClient instance;
	
	public static ImClient getInstance(){
		if(instance==null){
			instance=new ImClient();
		}
		return instance;
	}
	
	public void init(Application context) {
		ChatManager.init(context, AppConstants.serverHost, AppConstants.serverPort);
	}
	
	public void addReceiveListener(OnReceiveMessageListener listener) {
		ChatManager.Instance().addOnReceiveMessageListener(listener);
	}
	public void removeReceiveListener(OnReceiveMessageListener listener) {
		ChatManager.Instance().removeOnReceiveMessageListener(listener);
	}
	
	public void addConnectionListener(OnConnectionStatusChangeListener onChange) {
		ChatManager.Instance().addConnectionChangeListener(onChange);
	}
	
	/**
	 * Blank credentials return silently; otherwise callBack hears the first connection result.
	 */
	public void connect(String userId,String token,final TIMCallBack callBack){
		if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(token)){
			return;
		}
		// Each connect adds a new listener, which stays registered afterwards. The reported flag
		// makes it fire the callback at most once.
		ChatManager.Instance().addConnectionChangeListener(new OnConnectionStatusChangeListener() {
			private boolean reported;
			@Override
			public void onConnectionStatusChange(int status) {
				// Non-negative statuses other than 1 are ignored. Status 1 reports success, and
				// any negative status reports an error carrying that status, e.g. -5 gives
				// onError(-5, "connect failed").
				if (reported || callBack == null || (status >= 0 && status != 1)) return;
				reported = true;
				if (status == 1) callBack.onSuccess(); else callBack.onError(status, "connect failed");
			}
		});
		ChatManager.Instance().connect(userId, token);
	}
	
	public void disconnect() {
		ChatManager.Instance().disconnect(true);
	}
	
	public Conversation.ConversationType toConversationType(boolean isSingle) {
		return isSingle?Conversation.ConversationType.Single:Conversation.ConversationType.Group;
	}

	public void applyPushContent(WildfireMessage message) {
		String pushContent = message.getSummary();
		if(!TextUtils.isEmpty(pushContent)){
			message.setPushContent(pushContent);
		}
	}

	public Conversation getConversation(String targetId,Conversation.ConversationType type) {
		ConversationInfo conversationInfo = ChatManager.Instance().getConversation(type, targetId);
		// When the SDK holds no stored conversation, a new Conversation object is built for the
		// target instead of returning null.
		return conversationInfo!=null?conversationInfo.conversation:new Conversation(type, targetId, 0);
	}
	
	public void send(Conversation conversation, final WildfireMessage wrapper, final SendCallback callback, final ChatMessageItem item) {
		// Push text is set before sending. An empty summary leaves the content's pushContent
		// unchanged.
		applyPushContent(wrapper);
		wrapper.message.conversation=conversation;
		wrapper.message.sender= ChatManager.Instance().getUserId();
		AppLogger.logDebug("imshc", "send message:"+wrapper.message.toString());
		ChatManager.Instance().sendMessage(wrapper.message, new SendMessageCallback() {
			@Override
			public void onSuccess(long l, long timestamp) {
				// Without an item, nothing is reported back to callback, even on success.
				if(item!=null){
					if(wrapper.message.content!=null&&wrapper.message.content instanceof MediaMessageContent){
						String url = ((MediaMessageContent) wrapper.message.content).remoteUrl;
						String body = wrapper.getBodyFor(url);
						item.setBody(body);
					}
					// The id the item carried before sending is captured here and passed to
					// onSendSuccess, so the caller can match it to the pending entry.
					String tempId = item.getMsg_id();
					// The server timestamp is in milliseconds and items store seconds, so
					// 1700000000123 becomes 1700000000.
					item.setSend_time(timestamp / 1000);
					item.setMsg_id(l + "");
					if (callback != null) {
						callback.onSendSuccess(tempId, item);
					}
				}
			}

			@Override
			public void onFail(int i) {
				// On failure the item still holds its pre-send id, and that id is what the caller
				// receives.
				if(item!=null&&callback!=null) callback.onSendFailure(item.getMsg_id(), item);
			}

			@Override
			public void onPrepare(long l, long l1) {

			}

			@Override
			public void onMediaUpload(String s) {

			}
		});
	}
}
