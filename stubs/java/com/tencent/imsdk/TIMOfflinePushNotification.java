/* Stand-in for the Tencent IM SDK (imsdk 3.x): the push notification of one received message. */
package com.tencent.imsdk;

public class TIMOfflinePushNotification {
	final TIMMessage message;

	TIMOfflinePushNotification(TIMMessage message) {
		this.message = message;
	}
}
