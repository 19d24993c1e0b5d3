/*
 * Serves as ImageWatcher's image loader by fetching each uri with Glide and passing the start,
 * ready and failed events on to ImageWatcher's LoadCallback. The callback may be null, in which
 * case the image is still loaded but nothing is notified.
 */
package com.nordeza.app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ielse.imagewatcher.ImageWatcher

class GlideSimpleLoader : ImageWatcher.Loader {
    override fun load(context: Context?, uri: Uri?, lc: ImageWatcher.LoadCallback?) {
        // The context must be non-null, because it is force-unwrapped to give Glide its lifecycle.
        Glide.with(context!!).load(uri).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                lc?.onResourceReady(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                lc?.onLoadFailed(errorDrawable)
            }

            override fun onLoadStarted(placeholder: Drawable?) {
                lc?.onLoadStarted(placeholder)
            }
        })
    }
}
