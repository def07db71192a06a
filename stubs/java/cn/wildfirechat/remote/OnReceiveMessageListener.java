/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): receives each batch fetched from the relay, on the main thread. */
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

import java.util.List;

public interface OnReceiveMessageListener {
	void onReceiveMessage(List<Message> messages, boolean hasMore);
}
