// Stand-in for GSYVideoPlayer (video.base.GSYBaseVideoPlayer), which the package registry does not serve.
// Plays the URL in an android.widget.VideoView (with a MediaController when touch controls are on);
// window fullscreen is a second player laid over the activity's content view.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    protected final VideoView videoView;
    protected String url;
    protected String videoTitle;
    protected VideoAllCallBack callBack;
    protected int savedPosition;
    private final TextView titleView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private LockClickListener lockClickListener;
    private boolean touchWiget = true;
    private boolean needLockFull;
    private boolean locked;
    private GSYBaseVideoPlayer source; // set on a full-window player: the player it was opened from
    private GSYVideoPlayer fullWindow;
    private boolean hidActionBar;
    private boolean hidStatusBar;

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(-1, -1, Gravity.CENTER));
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = button(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(v -> {
            if (source != null) quitFullWindow();
        });
        top.addView(backButton);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        top.addView(titleView);
        addView(top, new LayoutParams(-1, -2, Gravity.TOP));
        fullscreenButton = button(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(v -> {
            if (source != null) quitFullWindow();
            else startWindowFullscreen(getContext(), true, true);
        });
        addView(fullscreenButton, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        lockButton = button(android.R.drawable.ic_lock_lock);
        lockButton.setVisibility(GONE);
        lockButton.setAlpha(0.5f);
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            lockButton.setAlpha(locked ? 1f : 0.5f);
            fullscreenButton.setEnabled(!locked);
            setIsTouchWiget(touchWiget);
            if (lockClickListener != null) lockClickListener.onClick(v, locked);
        });
        addView(lockButton, new LayoutParams(-2, -2, Gravity.CENTER_VERTICAL | Gravity.START));
    }

    private ImageView button(int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /**
     * In this stub cacheWithPlay is ignored and nothing is cached, unlike GSYVideoPlayer, where
     * passing true caches the video while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.videoTitle = title;
        titleView.setText(title);
        return url != null;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    /** Touch controls: a MediaController on the VideoView (none while locked). */
    public void setIsTouchWiget(boolean isTouchWiget) {
        touchWiget = isTouchWiget;
        videoView.setMediaController(touchWiget && !locked ? new MediaController(getContext()) : null);
    }

    /** Whether the full-window player shows a lock button. */
    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** The player shown by startWindowFullscreen, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return fullWindow;
    }

    /** Opens the URL in the VideoView and starts it, from the saved position. */
    protected void prepareAndStart() {
        if (url == null) return;
        if (callBack != null) callBack.onStartPrepared(url, videoTitle);
        videoView.setOnPreparedListener(mp -> {
            if (callBack != null) callBack.onPrepared(url, videoTitle);
        });
        videoView.setOnCompletionListener(mp -> {
            if (callBack != null) callBack.onAutoComplete(url, videoTitle);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callBack != null) callBack.onPlayError(url, videoTitle, what, extra);
            return true;
        });
        videoView.setVideoURI(Uri.parse(url));
        if (savedPosition > 0) videoView.seekTo(savedPosition);
        videoView.start();
    }

    /** Shows a copy of this player over the whole activity, continuing from the current position. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        if (activity == null || fullWindow != null) return fullWindow;
        GSYBaseVideoPlayer full;
        try {
            full = (GSYBaseVideoPlayer) getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.source = this;
        full.setUp(url, false, videoTitle);
        full.callBack = callBack;
        full.lockClickListener = lockClickListener;
        full.lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        full.setIsTouchWiget(touchWiget);
        full.savedPosition = videoView.getCurrentPosition();
        full.hidActionBar = actionBar;
        full.hidStatusBar = statusBar;
        videoView.pause();
        bars(activity, actionBar, statusBar, false);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full, new ViewGroup.LayoutParams(-1, -1));
        fullWindow = (GSYVideoPlayer) full;
        full.prepareAndStart();
        if (callBack != null) callBack.onEnterFullscreen(url, videoTitle);
        return full;
    }

    /** Closes this full-window player and continues playback in the player it came from. */
    private void quitFullWindow() {
        int position = videoView.getCurrentPosition();
        videoView.stopPlayback();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        Activity activity = activityOf(getContext());
        if (activity != null) bars(activity, hidActionBar, hidStatusBar, true);
        source.fullWindow = null;
        source.savedPosition = position;
        source.videoView.seekTo(position);
        source.videoView.start();
        if (callBack != null) callBack.onQuitFullscreen(url, videoTitle);
    }

    @SuppressWarnings("deprecation")
    private static void bars(Activity activity, boolean actionBar, boolean statusBar, boolean show) {
        if (actionBar && activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (show) bar.show(); else bar.hide();
        } else if (actionBar && activity.getActionBar() != null) {
            if (show) activity.getActionBar().show(); else activity.getActionBar().hide();
        }
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (statusBar && show) activity.getWindow().clearFlags(flag);
        else if (statusBar) activity.getWindow().addFlags(flag);
    }

    /** Enters window fullscreen in landscape and leaves it in portrait. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (fullWindow == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (fullWindow != null) {
            ((GSYBaseVideoPlayer) fullWindow).quitFullWindow();
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
