// Stand-in for SmartRefreshLayout 1.x (api.RefreshFooter), which the package registry does not serve.
package com.scwang.smartrefresh.layout.api;

/** Marker for footer views (ClassicsFooter). */
public interface RefreshFooter {
}
