// Stand-in for SmartRefreshLayout 1.0.x OnRefreshLoadmoreListener (com.scwang.smartrefresh.layout.listener).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Unlike the library's, this interface declares both methods itself rather than extending separate
 * refresh and load-more listeners.
 */
public interface OnRefreshLoadmoreListener {
	void onRefresh(RefreshLayout refreshlayout);

	void onLoadmore(RefreshLayout refreshlayout);
}
