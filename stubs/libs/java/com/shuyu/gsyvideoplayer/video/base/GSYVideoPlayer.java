// Stand-in for GSYVideoPlayer (video.base.GSYVideoPlayer), which the package registry does not serve.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    private boolean pausedHere;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            pausedHere = true;
        }
    }

    /** Resumes what onVideoPause paused, at the saved position (VideoView drops it with its surface). */
    public void onVideoResume(boolean seek) {
        if (!pausedHere) return;
        pausedHere = false;
        if (savedPosition > 0) videoView.seekTo(savedPosition);
        videoView.start();
    }

    public void release() {
        if (getFullWindowPlayer() != null) getFullWindowPlayer().release();
        videoView.stopPlayback();
    }
}
