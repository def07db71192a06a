/* Stand-in for the Tencent IM SDK (imsdk 3.x): called for each message fetched while offline push is enabled and no TIMMessageListener is registered. */
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
	void handleNotification(TIMOfflinePushNotification notification);
}
