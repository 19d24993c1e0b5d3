/*
 * Binds each saved product History record to a swipe row showing image, name, introduction,
 * labels, an optional strip of class-name tags and a view count. Tag taps go to tagClickListener
 * with the row's layout position, the tag index and its text. Cancel and row-body taps go through
 * the adapter's child-click mechanism. One shared reference to the last opened SwipeLayout makes
 * opening a row close the one opened before.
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
import com.nordeza.app.view.SwipeLayout

class CollectProductAdapter(layoutResId: Int, data: MutableList<History>?) : BaseQuickAdapter<History, BaseViewHolder>(layoutResId, data) {

    // Shared by every row, so opening one row closes the row opened before it.
    private var lastOpenedSwipeLayout: SwipeLayout? = null

    interface TagClickListener {
        /**
         * The body is empty by default, so an implementer may override onClick or leave it as a
         * no-op.
         */
        fun onClick(position: Int, tagPosition: Int, text: String?) {}
    }

    var tagClickListener: TagClickListener? = null
    /**
     * This sets the same property as assigning tagClickListener directly. The tap handler reads
     * the property when a tag is tapped, so the latest listener wins even for rows bound earlier.
     */
    fun setTagClickListener1(listener: TagClickListener) {
        tagClickListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: History?) {
        if (item != null) {
            GlideUtils.loadImage(mContext, item.img, helper?.getView<ImageView>(R.id.ivIsmImg) as ImageView)
            helper.setText(R.id.ivIsmName, item.name)
            helper.setText(R.id.tvIntroduction, item.introduction)
            //标签
            val lable = item.lable?.replace(",", " | ") ?: ""
            helper.setText(R.id.tvLabel, lable)
            // The tag strip is visible only when className is non-null and non-empty. In this
            // helper, setGone(id, true) makes the view visible and false hides it.
            if (item.className != null && item.className.toString().isNotEmpty()) {
                val tagGroup = helper.getView<TagContainerLayout>(R.id.tclClassName)
                helper.setGone(R.id.tclClassName, true)
                // Tags are assigned, cleared, then assigned again from the same split. The strip
                // ends with one tag per comma-separated name, so "x,y" gives two tags.
                tagGroup.tags = item.className.toString().split(",")
                tagGroup.removeAllTags()
                tagGroup.tags = item.className!!.split(",")
                tagGroup.setOnTagClickListener(object : TagView.OnTagClickListener {
                    override fun onTagClick(position: Int, text: String?) {
                        // layoutPosition is read at tap time, not at bind time, so it gives the
                        // row's position when the tag is tapped.
                        tagClickListener?.onClick(helper.layoutPosition, position, text)
                    }

                    override fun onSelectedTagDrag(position: Int, text: String?) {
                    }

                    override fun onTagCrossClick(position: Int) {
                    }

                    override fun onTagLongClick(position: Int, text: String?) {
                    }
                })
            } else {
                helper.setGone(R.id.tclClassName, false)
            }
            helper.setText(R.id.tvDate, item.viewCount.toString() + "浏览")
            val swipe = helper.getView<SwipeLayout>(R.id.swipe_layout)!!
            // onStartOpen closes the previously opened row and onOpen records this one, so opening
            // a second row closes the first.
            swipe.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                override fun onStartOpen(swipeLayout: SwipeLayout) {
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
        // These child clicks are registered even when item is null.
        helper?.addOnClickListener(R.id.tvCancel)
        helper?.addOnClickListener(R.id.llRow)
    }

}
