/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): base of message contents; extra (the app's JSON) travels as a relay custom ELEM. */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public abstract class MessageContent {
	public String extra;
	public String pushContent;

	public abstract MessagePayload encode();

	public void decode(MessagePayload payload) {
		extra = payload.extra;
	}

	protected MessagePayload payload(int contentType) {
		MessagePayload p = new MessagePayload();
		p.contentType = contentType;
		p.extra = extra;
		return p;
	}
}
