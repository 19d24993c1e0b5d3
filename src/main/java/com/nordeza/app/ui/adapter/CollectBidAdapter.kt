/*
 * Binds each saved bid History row: the title, file-type icons parsed from the comma-separated fj
 * names, the introduction, a capped view count with the add time, and the video and picture
 * indicators. Each row sits in a SwipeLayout, and a listener is attached to it on every bind. When
 * a row starts opening, the listener closes the row stored in lastOpenedSwipeLayout; once the row
 * is open, the listener stores it in that field. Taps on the cancel view and the row body are
 * registered as child clicks, for the screen that owns the adapter to handle.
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
 * @description 历史招标
 */
class CollectBidAdapter(layoutResId: Int, data: MutableList<History>?) :
    BaseQuickAdapter<History, BaseViewHolder>(layoutResId, data) {

    // Shared by every row, so opening one row closes the row opened before it.
    private var lastOpenedSwipeLayout: SwipeLayout? = null

    override fun convert(helper: BaseViewHolder?, item: History?) {
        if(item!= null){
            helper?.setText(R.id.tvTitle,item.title)
            // A recycled row still holds the previous item's icons, so the strip is cleared before
            // it is filled.
            helper?.getView<LinearLayout>(R.id.llDocument)?.removeAllViews()
            if(!item.fj.isNullOrEmpty()){
                // 设置文档Icon
                val array = item.fj!!.split(",")
                for (i in array) {
                    // A name with no dot gives -1 + 1 = 0, so the whole name becomes the suffix;
                    // "a/b.XLSX" yields "xlsx".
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
                            // Unrecognised suffixes, such as the empty one after a trailing comma,
                            // still add an entry, with its icon hidden.
                            ivDocument.visibility = View.GONE
                        }
                    }
                    helper?.getView<LinearLayout>(R.id.llDocument)?.addView(view)
                }
            }
            helper?.setText(R.id.tvIntroduction,item.introduction)
            // Counts above 999 are capped as text: 1000 shows "999+" and 999 shows "999". A null
            // viewCount throws.
            val viewCount = if (item.viewCount!! > 999) {
                "999+"
            } else {
                item.viewCount.toString()
            }
            // addTime is in seconds and is multiplied by 1000 because TimeUtils takes
            // milliseconds.
            helper?.setText(R.id.tvViewsAndTime,"${viewCount}浏览 丨 ${TimeUtils.millis2String(item.addTime!!*1000)}")

            // setGone shows the view on true and hides it (GONE) on false, so the video icon
            // appears only when video is non-empty.
            if(item.video.isNullOrEmpty()){
                helper?.setGone(R.id.ivVideo,false)
            }else{
                helper?.setGone(R.id.ivVideo,true)
            }

            if(item.img.isNullOrEmpty()){
                helper?.setGone(R.id.ivPictures,false)
            }else{
                helper?.setGone(R.id.ivPictures,true)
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
        // These calls run even when item is null, so the cancel view and the row body are
        // registered on every row.
        helper?.addOnClickListener(R.id.tvCancel)
        helper?.addOnClickListener(R.id.llRow)


    }
}
