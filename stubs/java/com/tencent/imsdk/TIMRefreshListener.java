/* Stand-in for the Tencent IM SDK (imsdk 3.x): onRefresh after login (the relay keeps no conversation store to refresh). */
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
	void onRefresh();

	void onRefreshConversation(List<TIMConversation> conversations);
}
