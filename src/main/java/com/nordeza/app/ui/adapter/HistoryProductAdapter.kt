/*
 * Binds History records into product rows, showing image, name, introduction, a label line, view
 * count and a tag strip built from the comma-separated className. Tag taps are passed on to
 * tagClickListener with both the row's position and the tag's index. The host sets that listener
 * through the property or setTagClickListener1, and while it is null, taps do nothing.
 */
package com.nordeza.app.ui.adapter

import android.widget.ImageView
import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.History
import com.nordeza.app.util.GlideUtils

/**
 * @Description: 历史信息
 */
class HistoryProductAdapter(layoutResId: Int, data: MutableList<History>) : BaseQuickAdapter<History,
        BaseViewHolder>(layoutResId, data) {

    /**
     * This is read when a tag is tapped, not when the row is bound, so setting it after binding
     * still reaches rows already on screen.
     */
    var tagClickListener: TagClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: History?) {
        item?.let {
            GlideUtils.loadImage(
                mContext,
                item.img,
                helper?.getView<ImageView>(R.id.ivIsmImg)!!
            )
            helper?.setText(R.id.ivIsmName, item.name)
            helper?.setText(R.id.tvIntroduction, item.introduction)
            // Commas become " | ", so "a,b" shows as "a | b"; a null lable shows an empty string.
            helper?.setText(R.id.tvLabel, item.lable?.replace(",", " | ").orEmpty())

            if (!item.className.isNullOrEmpty()) {
                helper?.setGone(R.id.tclClassName, true)
                val tclView = helper?.getView<TagContainerLayout>(R.id.tclClassName)
                tclView?.tags = item.className.toString().split(",")
                tclView?.removeAllTags()
                // The tags shown are those from this last assignment; className "x,y" gives two
                // tags, "x" and "y".
                tclView?.tags = item.className.toString().split(",")
                // A new listener is set on each bind and replaces the recycled row's old one, so
                // taps report the current item's tags.
                tclView?.setOnTagClickListener(object : TagView.OnTagClickListener {
                    override fun onTagClick(position: Int, text: String?) {
                        // layoutPosition is read at tap time, so it gives the row's current
                        // position even if items shifted after binding.
                        tagClickListener?.onClick(
                            helper.layoutPosition,
                            position,
                            text
                        )
                    }

                    override fun onTagLongClick(position: Int, text: String?) {
                    }

                    override fun onSelectedTagDrag(position: Int, text: String?) {
                    }

                    override fun onTagCrossClick(position: Int) {
                    }
                })
            }else{
                helper?.setGone(R.id.tclClassName, false)
            }

            helper?.setText(R.id.tvWatchNum, "${item.viewCount}浏览")

        }
    }

    interface TagClickListener {
        /**
         * The default empty body lets implementers leave onClick out without a compile error.
         */
        fun onClick(position: Int, tagPosition: Int, text: String?) {}
    }

    fun setTagClickListener1(listener: TagClickListener) {
        this.tagClickListener = listener
    }
}
