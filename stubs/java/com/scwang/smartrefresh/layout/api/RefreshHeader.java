// Stand-in for SmartRefreshLayout 1.0.x RefreshHeader (com.scwang.smartrefresh.layout.api): the view shown while pulling down.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
