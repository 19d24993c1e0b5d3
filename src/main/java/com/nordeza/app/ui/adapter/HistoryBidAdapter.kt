/*
 * Binds a History entry to a row: title, introduction, view count with time, the video and picture
 * indicators, and one inflated document row per comma-separated fj entry. helper is handled as
 * nullable throughout, so a null holder leaves the row untouched. addTime must be non-null and is
 * converted from seconds to milliseconds before formatting.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.History
import java.util.Locale

class HistoryBidAdapter(layoutResId: Int, data: List<History>?) :
    BaseQuickAdapter<History, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: History?) {
        item?.apply {
            // 标题
            helper?.setText(R.id.tvCourseName, title)
            // The recycled holder may still hold another item's document rows, so they are removed
            // before new ones are added.
            helper?.getView<LinearLayout>(R.id.llCourseDoc)?.removeAllViews()
            fj?.let {
                if (it.isNotEmpty()) {
                    // The suffix is the text after the last dot, lowercased, so "notes.DOCX" maps
                    // to the word icon. "readme" has no dot, so the whole name is compared and the
                    // icon is hidden.
                    it.split(",").forEachIndexed { index, doc ->
                        // 附件后缀
                        val suffix = doc.substring(doc.lastIndexOf(".") + 1).lowercase(Locale.ROOT)
                        //父容器
                        val rootView = View.inflate(mContext, R.layout.item_document, null)
                        val ivDoc = rootView.findViewById<ImageView>(R.id.ivDocument)
                        when (suffix) {
                            "docx" -> {
                                ivDoc.setImageResource(R.mipmap.icon_word)
                            }
                            "doc" -> {
                                ivDoc.setImageResource(R.mipmap.icon_word)
                            }
                            "pdf" -> {
                                ivDoc.setImageResource(R.mipmap.icon_pdf)
                            }
                            "xlsx" -> {
                                ivDoc.setImageResource(R.mipmap.icon_excel)
                            }
                            "xls" -> {
                                ivDoc.setImageResource(R.mipmap.icon_excel)
                            }
                            "pptx" -> {
                                ivDoc.setImageResource(R.mipmap.icon_ppt)
                            }
                            "ppt" -> {
                                ivDoc.setImageResource(R.mipmap.icon_ppt)
                            }
                            else -> {
                                // The row is still added for unmatched suffixes; only its icon is
                                // hidden.
                                ivDoc.visibility = View.GONE
                            }
                        }
                        // Rows are appended in fj order, so the order of entries in the string is
                        // the order on screen.
                        helper?.getView<LinearLayout>(R.id.llCourseDoc)?.addView(rootView)
                    }
                }
            }
            // 简介
            helper?.setText(R.id.tvIntroduction, introduction)
            // 浏览量和时间
            helper?.setText(
                R.id.tvTime, "${viewCount}浏览 丨 ${TimeUtils.millis2String(addTime!! * 1000)}"
            )
            // 新闻视频 图标
            if (video.isNullOrEmpty()) helper?.setGone(R.id.ivVideo, false)
            else helper?.setGone(R.id.ivVideo, true)
            // 新闻图片图标
            if (img.isNullOrEmpty()) helper?.setGone(R.id.ivPictures, false)
            else helper?.setGone(R.id.ivPictures, true)
        }

    }
}
