// Stand-in for GSYVideoPlayer (video.StandardGSYVideoPlayer), which the package registry does not serve.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts playing the URL given through setUp (GSYVideoOptionBuilder.build). */
    public void startPlayLogic() {
        prepareAndStart();
    }
}
