/* Stand-in for the Tencent IM SDK (imsdk 3.x): connection events: connected after login and when the relay answers again, disconnected when a poll fails. */
package com.tencent.imsdk;

public interface TIMConnListener {
	void onConnected();

	void onDisconnected(int code, String desc);

	/**
	 * Never called by this stub; the real SDK calls it when the Wi-Fi network needs sign-in.
	 */
	void onWifiNeedAuth(String name);
}
