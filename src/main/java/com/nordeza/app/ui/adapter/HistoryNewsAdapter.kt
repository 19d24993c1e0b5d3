/*
 * Binds History records into news rows, filling title, introduction, "来源：" source and a
 * view-count/time line. The thumbnail frame is shown and loaded through GlideUtils only when img
 * is non-empty, and it is hidden otherwise, so a recycled row never keeps the previous item's
 * image frame.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.History
import com.nordeza.app.util.GlideUtils

/**
 * @Description: 动态、新闻、培训 资讯
 */
class HistoryNewsAdapter(layoutResId: Int, data: MutableList<History>) : BaseQuickAdapter<History,BaseViewHolder>(layoutResId,data) {

    override fun convert(helper: BaseViewHolder?, item: History?) {
        item?.let {
            if (!item.img.isNullOrEmpty()) {
                // The !! on the view makes helper non-null from here on, which is why the next
                // line calls it without a safe call.
                GlideUtils.loadImage(
                    mContext,
                    item.img,
                    helper?.getView<ImageView>(R.id.ivIsmImg)!!
                )
                helper.getView<FrameLayout>(R.id.flImg)?.visibility = View.VISIBLE
            } else {
                helper?.getView<FrameLayout>(R.id.flImg)?.visibility = View.GONE
            }
            helper?.setText(R.id.tvNewsName, item.title)
            helper?.setText(R.id.tvIntroduction, item.introduction)
            helper?.setText(R.id.tvNewsSource, "来源：${item.source}")
            // addTime is in seconds and is scaled to milliseconds; a null value throws.
            helper?.setText(R.id.tvWatchNum, "${item.viewCount}浏览 丨 ${TimeUtils.millis2String(item.addTime!!*1000)}")
        }
    }

}
