/* Stand-in for the Tencent IM SDK (imsdk 3.x): the user's listeners, bound by TIMManager.setUserConfig. */
package com.tencent.imsdk;

public class TIMUserConfig {
	TIMUserStatusListener statusListener;
	TIMConnListener connListener;
	TIMGroupEventListener groupListener;
	TIMRefreshListener refreshListener;

	public TIMUserConfig() {
	}

	protected TIMUserConfig(TIMUserConfig c) {
		statusListener = c.statusListener;
		connListener = c.connListener;
		groupListener = c.groupListener;
		refreshListener = c.refreshListener;
	}

	public TIMUserConfig setUserStatusListener(TIMUserStatusListener l) {
		statusListener = l;
		return this;
	}

	public TIMUserConfig setConnectionListener(TIMConnListener l) {
		connListener = l;
		return this;
	}

	public TIMUserConfig setGroupEventListener(TIMGroupEventListener l) {
		groupListener = l;
		return this;
	}

	public TIMUserConfig setRefreshListener(TIMRefreshListener l) {
		refreshListener = l;
		return this;
	}
}
