/* Stand-in for the Tencent IM SDK (imsdk 3.x): a C2C or group conversation with one peer; sendMessage posts the
 * message to the IM relay (/im/send) and calls back with its id and time set. */
package com.tencent.imsdk;

public class TIMConversation {
	final TIMConversationType type;
	final String peer;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		TIMManager.getInstance().send(this, msg, cb);
	}

	/** The relay has no offline store to skip: sent like sendMessage. */
	public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		sendMessage(msg, cb);
	}
}
