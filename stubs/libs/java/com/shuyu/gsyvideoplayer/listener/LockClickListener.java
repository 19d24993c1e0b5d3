// Stand-in for GSYVideoPlayer (listener.LockClickListener), which the package registry does not serve.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
