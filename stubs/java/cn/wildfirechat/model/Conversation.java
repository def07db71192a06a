/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): a conversation: type, target (peer user or group id) and line. */
package cn.wildfirechat.model;

public class Conversation {
	public enum ConversationType { Single, Group }

	public ConversationType type;
	public String target;
	public int line;

	public Conversation(ConversationType type, String target, int line) {
		this.type = type;
		this.target = target;
		this.line = line;
	}
}
