// Stand-in for GSYVideoPlayer (listener.VideoAllCallBack), which the package registry does not serve.
package com.shuyu.gsyvideoplayer.listener;

/** Playback events; objects[0] is the video title. */
public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
