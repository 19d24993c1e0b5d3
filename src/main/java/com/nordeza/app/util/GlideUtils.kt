/*
 * Wraps Glide in one-call loaders that put a remote URL, a local file or a video frame into an
 * ImageView. Each method builds a RequestOptions with its own priority, disk-cache strategy,
 * placeholder or shape transformation. It then starts the request with Glide.with(context), which
 * ties the load to the lifecycle Glide derives from that context, and sends the result straight to
 * the view. The object keeps no state between calls, so the methods can be called in any order.
 * LinearUtil uses loadImage for its grid thumbnails.
 */
package com.nordeza.app.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.nordeza.app.R
import java.io.File
import java.security.MessageDigest

/**
 * Glide管理器 单例
 */

object GlideUtils {

    /**
     * 加载图片
     */
    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        // High priority moves this load ahead of normal-priority requests in Glide's queue. ALL
        // caches both the downloaded data and the decoded result on disk. default_round shows
        // while loading and again if the load fails.
        val options: RequestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.default_round)
            .placeholder(R.drawable.default_round)
            .dontAnimate()
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    /**
     * 加载图片
     */
    fun loadImageAsBitmap(context: Context, url: String?, imageView: ImageView) {
        // No placeholder is set, so the view keeps its previous content until the bitmap arrives;
        // default_img appears only on failure.
        val options: RequestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.default_img)
            .dontAnimate()
        // asBitmap forces a single static Bitmap decode, so an animated source shows only its
        // first frame, which fades in through the cross-fade.
        Glide.with(context).asBitmap().load(url)
            .apply(options)
            .transition(BitmapTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * 加载圆形图片
     */
    fun loadCircleImage(context: Context, url: String?, imageView: ImageView) {
        // CircleCrop scales and crops the image to the largest centred circle and leaves the
        // corners transparent; no placeholder or error drawable is set.
        val options: RequestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(CircleCrop())
            
        Glide.with(context).load(url)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)

    }

    /**
     * 加载圆角图片
     */
    fun loadRoundImage(context: Context, url: String, imageView: ImageView, radius: Int) {
        // transforms applies its arguments in order: CenterCrop first fills the target bounds,
        // then RoundedCorners rounds the cropped result by radius pixels, so the rounded corners
        // are not cut off outside the view.
        val options: RequestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transforms(
                CenterCrop(),
                RoundedCorners(radius)
            )
        Glide.with(context).load(url)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * 加载制定大小图片
     */
    fun loadSizeImage(context: Context, url: String, imageView: ImageView, width: Int, height: Int) {
        val options: RequestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .override(width,height)//override api可以重新定义图片大小，减小内存压力
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(context).load(url)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * 加载本地文件
     */
    fun loadFileImage(context: Context, file: File, imageView: ImageView) {
        // centerCrop fills the whole view and crops whatever overflows.
        val options: RequestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()

        Glide.with(context).load(file).apply(options)
            .into(imageView)
    }

    /**
     * 加载Gif图片
     */
    fun loadGifImage(context: Context, url: String, imageView: ImageView) {
        // No options are set, so Glide picks the decoder from the data and an animated GIF plays
        // as a GifDrawable.
        Glide.with(context).load(url)
            .into(imageView)
    }

    /**
     * 加载视频截图
     */
    fun loadVideoScreenshot(context: Context, url: String, imageView: ImageView, frameTimeMicros: Long) {
        // frameOf takes the position in microseconds, so the frame at 2 seconds is 2_000_000.
        val requestOptions = RequestOptions.frameOf(frameTimeMicros)
        // OPTION_CLOSEST decodes the frame nearest to the requested time rather than the nearest
        // sync frame, which makes extraction slower.
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
        requestOptions.transform(object : BitmapTransformation() {
            // Adds a fixed per-app string to the disk cache key of the transformed result.
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                try {
                    messageDigest.update(
                        (context.packageName + "RotateTransform").toByteArray()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Returns the decoded frame as it is, so the pixels shown match the video frame.
            override fun transform(
                pool: BitmapPool,
                toTransform: Bitmap,
                outWidth: Int,
                outHeight: Int
            ): Bitmap {
                return toTransform
            }
        })
        // set and transform above change requestOptions in place, and this call applies the
        // result.
        Glide.with(context).load(url).apply(requestOptions).into(imageView)
    }
}
