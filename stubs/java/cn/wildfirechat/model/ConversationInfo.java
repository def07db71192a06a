/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): what ChatManager knows of a conversation that has carried messages. */
package cn.wildfirechat.model;

public class ConversationInfo {
	public Conversation conversation;
}
