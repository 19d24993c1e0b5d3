/*
 * Turns an HTML string into spanned text for a TextView. from builds the helper, the setters
 * chain, and into does the work. The image loader must be set before into, since each <img> asks
 * for it while the HTML is parsed. The listener is only read on a tap. Each image and link is
 * covered with a ClickableSpan that calls the listener, so the TextView needs a link movement
 * method for taps to arrive.
 */
package com.nordeza.app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * 富文本显示：html 转为 TextView 的文字，<img> 由 HtmlImageLoader 加载，图片、链接的点击交给 OnTagClickListener
 */
class HtmlTextUtil private constructor(private val html: String?) {

    private var imageLoader: HtmlImageLoader? = null
    private var onTagClickListener: OnTagClickListener? = null

    fun setImageLoader(imageLoader: HtmlImageLoader): HtmlTextUtil {
        this.imageLoader = imageLoader
        return this
    }

    fun setOnTagClickListener(onTagClickListener: OnTagClickListener): HtmlTextUtil {
        this.onTagClickListener = onTagClickListener
        return this
    }

    fun into(textView: TextView) {
        // fromHtml calls the getter once per <img> with its src. A null html gives empty text.
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY,
            { source -> ImageDrawable(textView, source) }, null))
        // Sorted by start so that index i matches the i-th picture in the text, the same order
        // urls passes to onImageClick.
        val images = text.getSpans(0, text.length, ImageSpan::class.java).sortedBy { text.getSpanStart(it) }
        // An image span without a source contributes an empty string, which keeps the list aligned
        // with positions.
        val urls = images.map { it.source ?: "" }
        images.forEachIndexed { position, span ->
            clickable(text, span) { onTagClickListener?.onImageClick(it.context, urls, position) }
        }
        // The link goes to the listener instead of the browser.
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            clickable(text, span) { onTagClickListener?.onLinkClick(it.context, span.url) }
            // Without this removal both spans would act on a tap.
            text.removeSpan(span)
        }
        textView.text = text
    }

    /**
     * Covers the same range as an existing span. The original span stays unless the caller removes
     * it.
     */
    private fun clickable(text: Spannable, span: Any, click: (View) -> Unit) {
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = click(widget)
        }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** An <img>: the loader's default picture until the image (or the error picture) arrives. */
    private inner class ImageDrawable(private val textView: TextView, url: String) : Drawable() {
        /**
         * Stays null when no loader was set, so draw paints nothing and the empty bounds give the
         * image no space.
         */
        private var drawable: Drawable? = null

        init {
            imageLoader?.let { loader ->
                show(loader.getDefaultDrawable())
                loader.loadImage(url, object : HtmlImageLoader.Callback {
                    override fun onLoadComplete(bitmap: Bitmap) = reshow(BitmapDrawable(textView.resources, bitmap))

                    override fun onLoadFailed() = reshow(loader.getErrorDrawable())
                })
            }
        }

        private fun show(picture: Drawable) {
            // Not null here, because show runs only inside the let above or from its callbacks.
            val loader = imageLoader!!
            val max = loader.getMaxWidth()
            // Clamped to at least 1 so that a drawable with no intrinsic size (-1) cannot cause a
            // division by zero below.
            var width = picture.intrinsicWidth.coerceAtLeast(1)
            var height = picture.intrinsicHeight.coerceAtLeast(1)
            // With a max of 600, a 1200×800 picture becomes 600×400. With fitWidth on, a 300×200
            // picture grows to 600×400.
            if (loader.fitWidth() || width > max) {
                height = height * max / width
                width = max
            }
            picture.setBounds(0, 0, width, height)
            // The ImageSpan sizes its line from this drawable's bounds, so both drawables must
            // carry the size.
            setBounds(0, 0, width, height)
            drawable = picture
        }

        private fun reshow(picture: Drawable) {
            // Runs from the loader's callback, which touches textView and so must arrive on the
            // main thread.
            show(picture)
            // Lays the text out again for the new size.
            textView.text = textView.text
        }

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        /**
         * Alpha and color filters are ignored, and the wrapped picture draws as it is.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        fun from(html: String?) = HtmlTextUtil(html)
    }
}
