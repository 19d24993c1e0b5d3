// Stand-in for ImageWatcher (com.github.ielse.imagewatcher.ImageWatcherHelper), which the package registry does not serve.
// show() lays an ImageWatcher over the activity's content view.
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import java.util.List;

public class ImageWatcherHelper {
    private final Activity activity;
    private final ImageWatcher.Loader loader;
    private ImageWatcher watcher;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    public void show(List<Uri> urlList, int initPos) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (watcher == null) watcher = new ImageWatcher(activity);
        if (watcher.getParent() == null) content.addView(watcher, new ViewGroup.LayoutParams(-1, -1));
        watcher.bringToFront();
        watcher.show(loader, urlList, initPos);
    }
}
