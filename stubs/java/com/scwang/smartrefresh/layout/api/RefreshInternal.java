// Stand-in for SmartRefreshLayout 1.0.x RefreshInternal (com.scwang.smartrefresh.layout.api): what a header or footer gives the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {
	/** The view the layout shows above (header) or below (footer) its content. */
	View getView();

	/** Called on every state change of the layout, so the view can show it. */
	void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
