/*
 * Binds a news row: the image frame appears and loads only when img is non-empty, and the title,
 * introduction, source and a combined views-and-time line are set.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.NewsListBean
import com.nordeza.app.util.GlideUtils

class NewsAdapter(layoutResId: Int, data: MutableList<NewsListBean>?) :
    BaseQuickAdapter<NewsListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: NewsListBean?) {
        if (item != null) {
            // Both branches set flImg, so a recycled row never keeps the previous item's image
            // frame.
            if (!item.img.isNullOrEmpty()) {
                helper!!.getView<View>(R.id.flImg)?.visibility = View.VISIBLE
                GlideUtils.loadImage(mContext, item.img, helper.getView<ImageView>(R.id.ivIsmImg)!!)
            } else
                helper?.getView<View>(R.id.flImg)?.visibility = View.GONE

            helper?.setText(R.id.tvNewsName, item.title)
                ?.setText(R.id.tvIntroduction, item.introduction)
                ?.setText(R.id.tvSource, "来源：" + item.source)
                ?.setText(R.id.tvReadingVolume, item.viewCount.toString() + "浏览 丨 " + TimeUtils.millis2String(item.addTime!! * 1000))
        }

    }

}
