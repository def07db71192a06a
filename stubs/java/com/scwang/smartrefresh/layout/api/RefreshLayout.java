// Stand-in for SmartRefreshLayout 1.0.x RefreshLayout (com.scwang.smartrefresh.layout.api): the members the app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {
	RefreshLayout setEnableRefresh(boolean enable);

	RefreshLayout setEnableLoadmore(boolean enable);

	RefreshLayout setEnableAutoLoadmore(boolean enable);

	RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

	RefreshLayout setRefreshHeader(RefreshHeader header);

	RefreshLayout setPrimaryColorsId(int... primaryColorId);

	boolean autoRefresh();

	boolean autoRefresh(int delayed);

	RefreshLayout finishRefresh();

	RefreshLayout finishLoadmore();
}
