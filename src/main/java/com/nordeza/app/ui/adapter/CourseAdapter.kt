/*
 * Binds a CourseListBean to a list row: title, introduction, a view count with time, one document
 * row per entry of the comma-separated fj string, and the video, picture and llFj indicators.
 * Document rows are inflated fresh on each bind into llCourseDoc, which is emptied first because
 * the view holder is recycled. addTime is in seconds and must be non-null; it is multiplied by
 * 1000 before formatting.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.CourseListBean
import java.util.Locale

class CourseAdapter(layoutResId: Int, data: List<CourseListBean>?) :
    BaseQuickAdapter<CourseListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: CourseListBean?) {
        if (item != null && helper != null) item.apply {
            // 标题
            helper.setText(R.id.tvCourseName, title)
            // Without this clear, document rows from an earlier item bound to the same holder
            // would pile up.
            helper.getView<LinearLayout>(R.id.llCourseDoc).removeAllViews()
            fj?.let {
                if (it.isNotEmpty()) {
                    // Each entry gets its own inflated row. The suffix is the text after the last
                    // dot, lowercased, so "Plan.V2.PDF" gives "pdf". A name with no dot gives
                    // lastIndexOf -1, so the whole name becomes the suffix and usually falls to
                    // the else branch.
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
                                // Unknown suffixes keep the row but hide its icon.
                                ivDoc.visibility = View.GONE
                            }
                        }
                        helper.getView<LinearLayout>(R.id.llCourseDoc).addView(rootView)
                    }
                }
            }
            // 介绍
            helper.setText(R.id.tvIntroduction, introduction)
            // 浏览量和时间
            helper.setText(
                R.id.tvTime, "${viewCount.toString()}浏览 丨 ${
                    TimeUtils.millis2String(
                        addTime!! * 1000
                    )
                }"
            )
            // 新闻视频 图标
            video?.let { helper.setGone(R.id.ivVideo, it.isNotEmpty()) } ?: helper.setGone(
                R.id.ivVideo,
                false
            )
            // 新闻图片图标
            img?.let { helper.setGone(R.id.ivPictures, it.isNotEmpty()) } ?: helper.setGone(
                R.id.ivPictures,
                false
            )
            // 附件图标
            if (video == null && img == null && fj == null) helper.setGone(R.id.llFj, false)
            else {
                // llFj stays visible unless video, img and fj are all null. Empty strings still
                // count as present here, while the ivVideo and ivPictures checks above treat empty
                // as absent.
                helper.setGone(R.id.llFj, true)
            }
        }
    }
}
