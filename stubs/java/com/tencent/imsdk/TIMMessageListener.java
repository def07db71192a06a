/* Stand-in for the Tencent IM SDK (imsdk 3.x): receives each batch fetched from the relay, on the main thread; true stops later listeners. */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
