// Stand-in for SmartRefreshLayout 1.x (api.RefreshHeader), which the package registry does not serve.
package com.scwang.smartrefresh.layout.api;

/** Marker for header views (ClassicsHeader). */
public interface RefreshHeader {
}
