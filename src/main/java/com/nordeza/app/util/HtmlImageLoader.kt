package com.nordeza.app.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * 富文本图片加载（HtmlTextUtil）
 */
interface HtmlImageLoader {

    fun loadImage(url: String, callback: Callback)

    /** Shown while the image loads. */
    fun getDefaultDrawable(): Drawable

    /** Shown when the image fails to load. */
    fun getErrorDrawable(): Drawable

    /** Widest an image may be shown, in px. */
    fun getMaxWidth(): Int

    /** true: every image is scaled to getMaxWidth(). */
    fun fitWidth(): Boolean

    interface Callback {
        fun onLoadComplete(bitmap: Bitmap)

        fun onLoadFailed()
    }
}
