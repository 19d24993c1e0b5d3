// Stand-in for ImageWatcher (com.github.ielse.imagewatcher.ImageWatcher), which the package registry does not serve.
// A full-screen black pager of images; each image is fetched through the app's Loader. Tap closes it.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class ImageWatcher extends FrameLayout {
    private final RecyclerView pager;
    private final List<Uri> uris = new ArrayList<>();
    private Loader loader;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        setClickable(true);
        pager = new RecyclerView(context);
        pager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new Pages());
        addView(pager, new LayoutParams(-1, -1));
    }

    void show(Loader loader, List<Uri> list, int position) {
        this.loader = loader;
        uris.clear();
        if (list != null) uris.addAll(list);
        pager.getAdapter().notifyDataSetChanged();
        if (position >= 0 && position < uris.size()) pager.scrollToPosition(position);
    }

    void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    private class Pages extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap removes the watcher at once, with no exit animation. This stub also has no
            // pinch zoom or drag-to-close, which the library's ImageWatcher offers.
            image.setOnClickListener(v -> close());
            return new RecyclerView.ViewHolder(image) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ImageView image = (ImageView) holder.itemView;
            final Uri uri = uris.get(position);
            image.setTag(uri);
            image.setImageDrawable(null);
            if (loader == null) return;
            loader.load(image.getContext(), uri, new LoadCallback() {
                private void set(Drawable d) {
                    if (image.getTag() == uri) image.setImageDrawable(d);
                }

                @Override
                public void onResourceReady(Drawable resource) {
                    set(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    set(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    set(errorDrawable);
                }
            });
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }
    }

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }
}
