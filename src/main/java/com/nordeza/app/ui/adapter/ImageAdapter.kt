/*
 * Feeds BannerBean images into a banner carousel. onCreateHolder inflates banner_image as a bare
 * ImageView and clips it to rounded corners. onBindView loads each item's img with Glide, showing
 * default_img as a thumbnail while the image loads and rounding the bitmap's corners by 30 px. The
 * layout's root must be an ImageView, because both the cast and ImageHolder rely on it.
 */
package com.nordeza.app.ui.adapter

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.nordeza.app.R
import com.nordeza.app.bean.BannerBean
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class ImageAdapter(data: List<BannerBean>?) : BannerAdapter<BannerBean, ImageAdapter.ImageHolder?>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView: ImageView =
            BannerUtils.getView(parent, R.layout.banner_image) as ImageView
        //通过裁剪实现圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The version check limits view clipping to API 21 and up; below that, only the bitmap
            // rounding in onBindView applies.
            BannerUtils.setBannerRound(imageView, 10f)
        }
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder?, data: BannerBean?, position: Int, size: Int) {
        if (holder != null) {
            // Glide is scoped to the item view, so the request follows that view's lifecycle; a
            // null holder skips loading.
            Glide.with(holder.itemView)
                .load(data?.img)
                .thumbnail(Glide.with(holder.itemView).load(R.drawable.default_img))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                .into(holder.imageView)
        }
    }


    inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }

}
