/*
 * Binds each saved news History record to a swipe row with an optional thumbnail, title,
 * introduction, source, and a line with the view count and date. BaseQuickAdapter calls convert
 * for each row it shows. All rows share one remembered open SwipeLayout: when a row starts
 * opening, it closes that one, and when a row finishes opening, it takes its place. Taps on the
 * cancel button and the row body reach the adapter's child-click listener.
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
import com.nordeza.app.view.SwipeLayout

class CollectNewsAdapter(layoutResId: Int, data: MutableList<History>?) : BaseQuickAdapter<History, BaseViewHolder>(layoutResId, data) {

    // Shared by every row, so opening one row closes the row opened before it.
    private var lastOpenedSwipeLayout: SwipeLayout? = null

    override fun convert(helper: BaseViewHolder?, item: History?) {
        if (item != null) {
            when {
                // The thumbnail frame is shown only for a non-null, non-empty img. Otherwise it is
                // set GONE, so a recycled row does not keep the previous item's frame.
                item.img != null && item.img!!.isNotEmpty() -> {
                    GlideUtils.loadImage(mContext, item.img, helper?.getView<ImageView>(R.id.ivIsmImg) as ImageView)
                    helper.getView<FrameLayout>(R.id.flImg)?.visibility = View.VISIBLE
                }
                else -> if (helper != null) {
                    helper.getView<FrameLayout>(R.id.flImg)?.visibility = View.GONE
                }
            }
            helper?.setText(R.id.tvNewsName, item.title)
            helper?.setText(R.id.tvIntroduction, item.introduction)
            helper?.setText(R.id.tvName, "来源：" + item.source)
            // addTime must be non-null and is treated as seconds. For example, 1600000000 becomes
            // 1600000000000 ms before millis2String formats it.
            helper?.setText(R.id.tvDate, item.viewCount.toString() + "浏览 丨 " + TimeUtils.millis2String(item.addTime!! * 1000))
            // A new listener is set on every bind and replaces the one left from the view's
            // previous item.
            helper?.getView<SwipeLayout>(R.id.swipe_layout)!!.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                override fun onStartOpen(swipeLayout: SwipeLayout) {
                    // onClose never clears the field, so the layout closed here may already be
                    // closed.
                    if (lastOpenedSwipeLayout != null) {
                        lastOpenedSwipeLayout!!.close()
                    }
                }

                override fun onOpen(swipeLayout: SwipeLayout) {
                    lastOpenedSwipeLayout = swipeLayout
                }

                override fun onStartClose(swipeLayout: SwipeLayout) {

                }

                override fun onClose(swipeLayout: SwipeLayout) {

                }
            })
        }
        // These run even for a null item, so the cancel button and row body still report child
        // clicks with this row's position.
        helper?.addOnClickListener(R.id.tvCancel)
        helper?.addOnClickListener(R.id.llRow)
    }
}
