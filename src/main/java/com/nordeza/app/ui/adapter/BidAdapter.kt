/*
 * Binds each bid row: the title, a strip of file-type icons built from the comma-separated
 * attachment names in fj, the introduction, a views-and-time line, and the video, picture and
 * attachment-area indicators. The library calls convert for every row it binds. Each view touched
 * here is rewritten on every bind, so a recycled row shows only the current item.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.BidListBean
import java.util.Locale

class BidAdapter(layoutResId: Int, data: MutableList<BidListBean>?) :
    BaseQuickAdapter<BidListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: BidListBean?) {
        if (item == null || helper == null) {
            return
        }

        helper.setText(R.id.tvTitle, item.title)
        // Rows are reused, so the icon strip is emptied first; otherwise the previous item's icons
        // would stay and the new ones would be appended after them.
        helper.getView<LinearLayout>(R.id.llDocument).removeAllViews()
        if (!item.fj.isNullOrEmpty()) {
            // 设置文档Icon
            val array = item.fj!!.split(",")
            for (i in array) {
                // When the name has no dot, lastIndexOf gives -1 and the +1 makes it 0, so the
                // whole name becomes the suffix; "x/Plan.DOCX" gives "docx".
                val lastIndex = i.lastIndexOf(".") + 1
                val suffix = i.substring(lastIndex).lowercase(Locale.ROOT)
                val view = View.inflate(mContext, R.layout.item_document, null)
                val ivDocument = view.findViewById<ImageView>(R.id.ivDocument)
                when (suffix) {
                    "pdf" -> {
                        ivDocument.setImageResource(R.mipmap.icon_pdf)
                    }

                    "doc", "docx" -> {
                        ivDocument.setImageResource(R.mipmap.icon_word)
                    }

                    "ppt", "pptx" -> {
                        ivDocument.setImageResource(R.mipmap.icon_ppt)
                    }

                    "xls", "xlsx" -> {
                        ivDocument.setImageResource(R.mipmap.icon_excel)
                    }

                    else -> {
                        // Unknown suffixes, including the empty one left by a trailing comma,
                        // still add an entry, but with its icon hidden.
                        ivDocument.visibility = View.GONE
                    }
                }
                helper.getView<LinearLayout>(R.id.llDocument).addView(view)
            }
        }
        helper.setText(R.id.tvIntroduction, item.introduction)
        val viewCount = item.viewCount.toString()
        // addTime is in seconds and is multiplied by 1000 for TimeUtils, which takes milliseconds;
        // a null addTime throws here.
        helper.setText(R.id.tvViewsAndTime, "${viewCount}浏览 丨 ${TimeUtils.millis2String(item.addTime!! * 1000)}")
        // 视频图标
        if (item.video == null) {
            // setGone shows the view when its second argument is true and hides it (GONE) when it
            // is false.
            helper.setGone(R.id.ivVideo, false)
        } else {
            helper.setGone(R.id.ivVideo, item.video!!.isNotEmpty())
        }

        if (item.img == null) {
            helper.setGone(R.id.ivPictures, false)
        } else {
            helper.setGone(R.id.ivPictures, item.img!!.isNotEmpty())
        }

        // The attachment area is hidden only when video, img and fj are all null; empty strings
        // leave it shown.
        if (item.video == null && item.img == null && item.fj == null) {
            helper.setGone(R.id.llFj, false)
        } else {
            helper.setGone(R.id.llFj, true)
        }
    }
}
