/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): a message: sender, conversation, content, server uid and time (ms). */
package cn.wildfirechat.message;

import cn.wildfirechat.model.Conversation;

public class Message {
	public Conversation conversation;
	public String sender;
	public MessageContent content;
	public long messageUid;
	public long serverTime;
}
