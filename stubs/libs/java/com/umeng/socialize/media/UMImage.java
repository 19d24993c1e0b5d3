// Stand-in for Umeng share (com.umeng.socialize.media.UMImage), which the package registry does not serve.
package com.umeng.socialize.media;

import android.content.Context;

/** An image given by URL (kept as the web card's thumbnail). */
public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
