/*
 * Binds each saved course History row: the title, file-type icons derived from the comma-separated
 * fj file names, the introduction, a view count capped at "999+" with the add time, and the video
 * and picture markers. Each row is wrapped in a SwipeLayout, and a fresh listener is set on it at
 * every bind. When a row begins to open, the listener closes the layout held in
 * lastOpenedSwipeLayout; once the row has opened, it becomes the new stored layout. The cancel
 * view and the row body are registered as child clicks, which the hosting screen handles.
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
import com.nordeza.app.view.SwipeLayout
import java.util.Locale

/**
 *
 * @description 历史课程
 */
class CollectCourseAdapter(layoutResId: Int, data: MutableList<History>?) :
    BaseQuickAdapter<History, BaseViewHolder>(layoutResId, data) {

    // Shared by every row, so opening one row closes the row opened before it.
    private var lastOpenedSwipeLayout: SwipeLayout? = null

    override fun convert(helper: BaseViewHolder?, item: History?) {
        if (item != null) {
            helper?.setText(R.id.tvTitle, item.title)
            // The strip is emptied first because a recycled row would otherwise keep the icons of
            // the item it showed before.
            helper?.getView<LinearLayout>(R.id.llDocument)?.removeAllViews()
            if (!item.fj.isNullOrEmpty()) {
                // 设置文档Icon
                val array = item.fj!!.split(",")
                for (i in array) {
                    // With no dot in the name, the index becomes 0 and the suffix is the full
                    // name; "notes/Week1.PPTX" gives "pptx".
                    val lastIndex = i.lastIndexOf(".") + 1
                    val suffix = i.substring(lastIndex).lowercase(Locale.ROOT)
                    val view = View.inflate(mContext, R.layout.item_document, null)
                    val ivDocument = view.findViewById<ImageView>(R.id.ivDocument)
                    when (suffix) {
                        "pdf" -> {
                            ivDocument.setImageResource(R.mipmap.icon_pdf)
                        }

                        "doc" -> {
                            ivDocument.setImageResource(R.mipmap.icon_word)
                        }

                        "ppt" -> {
                            ivDocument.setImageResource(R.mipmap.icon_ppt)
                        }

                        "xls" -> {
                            ivDocument.setImageResource(R.mipmap.icon_excel)
                        }

                        "docx" -> {
                            ivDocument.setImageResource(R.mipmap.icon_word)
                        }

                        "pptx" -> {
                            ivDocument.setImageResource(R.mipmap.icon_ppt)
                        }

                        "xlsx" -> {
                            ivDocument.setImageResource(R.mipmap.icon_excel)
                        }

                        else -> {
                            // Any other suffix, including an empty one from a trailing comma,
                            // still adds an entry to the strip, with the icon hidden.
                            ivDocument.visibility = View.GONE
                        }
                    }
                    helper?.getView<LinearLayout>(R.id.llDocument)?.addView(view)
                }
            }
            helper?.setText(R.id.tvIntroduction, item.introduction)
            // Counts over 999 become the text "999+" (1500 shows "999+"), and smaller counts are
            // shown as they are; a null viewCount throws.
            val viewCount = if (item.viewCount!! > 999) {
                "999+"
            } else {
                item.viewCount.toString()
            }
            // addTime holds seconds, and multiplying by 1000 gives the milliseconds TimeUtils
            // expects; a null addTime throws.
            helper?.setText(
                R.id.tvViewsAndTime,
                "${viewCount}浏览 丨 ${TimeUtils.millis2String(item.addTime!! * 1000)}"
            )
            // A true second argument to setGone makes the view visible and false makes it GONE, so
            // the marker shows only for non-empty video.
            if (item.video.isNullOrEmpty()) {
                helper?.setGone(R.id.ivVideo, false)
            } else {
                helper?.setGone(R.id.ivVideo, true)
            }

            if (item.img.isNullOrEmpty()) {
                helper?.setGone(R.id.ivPictures, false)
            } else {
                helper?.setGone(R.id.ivPictures, true)
            }

            helper?.getView<SwipeLayout>(R.id.swipe_layout)!!.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                override fun onOpen(swipeLayout: SwipeLayout) {
                    lastOpenedSwipeLayout = swipeLayout
                }

                override fun onStartOpen(swipeLayout: SwipeLayout) {
                    // 先关闭上次打开的 Layout，避免多个 Layout 同时被打开
                    lastOpenedSwipeLayout?.close()
                }

                override fun onClose(swipeLayout: SwipeLayout) {
                }

                override fun onStartClose(swipeLayout: SwipeLayout) {
                }
            })

        }
        // These are outside the null check, so both child views are registered for clicks whether
        // or not an item was bound.
        helper?.addOnClickListener(R.id.tvCancel)
        helper?.addOnClickListener(R.id.llRow)
    }
}
