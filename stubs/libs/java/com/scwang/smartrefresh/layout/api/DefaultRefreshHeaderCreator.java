// Stand-in for SmartRefreshLayout 1.x (api.DefaultRefreshHeaderCreator), which the package registry does not serve.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
