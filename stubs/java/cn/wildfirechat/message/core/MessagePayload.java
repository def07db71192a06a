/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): the encoded form of a content (contentType 1 text, 2 sound, 3 image, 1001 custom),
 * mapped to and from the relay's ELEMs by ChatManager. */
package cn.wildfirechat.message.core;

public class MessagePayload {
	public int contentType;
	public String searchableContent;
	public String content;
	public String remoteMediaUrl;
	public String localMediaPath;
	public String extra;
}
