// Stand-in for SmartRefreshLayout 1.0.x RefreshFooter (com.scwang.smartrefresh.layout.api): the view shown while pulling up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
