/*
 * Binds a ProductList to a row: image, name, introduction, lable with commas shown as " | ", view
 * count, and className as clickable tags. Tag clicks are forwarded to tagClickListener with the
 * row's layout position, the tag index and its text. The listener is read at click time, so it can
 * be set after binding.
 */
package com.nordeza.app.ui.adapter

import android.widget.ImageView
import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.ProductList
import com.nordeza.app.util.GlideUtils

class GoodsAdapter(
    layoutResId: Int, data: List<ProductList>?
) : BaseQuickAdapter<ProductList, BaseViewHolder>(layoutResId, data) {

    var tagClickListener: TagClickListener? = null

    /**
     * Every method has an empty default body, so implementers override only what they need.
     */
    interface TagClickListener {
        fun onClick(position: Int, tagPosition: Int, text: String) {}
    }

    override fun convert(helper: BaseViewHolder?, item: ProductList?) {
        item?.apply {
            // 图片
            GlideUtils.loadImage(mContext, img, helper?.getView<ImageView>(R.id.ivIsmImg) as ImageView)
            // 名称
            helper.setText(R.id.ivIsmName, name)
            // 用途
            helper.setText(R.id.tvIntroduction, introduction)
            // 标签
            helper.setText(R.id.tvLabel, lable?.replace(",", " | ") ?: "")
            // 分类
            if (className == null) helper.setVisible(R.id.tclClassName, false)
            else {
                // Tags and the tag listener are replaced on every bind because the holder is
                // recycled. helper.layoutPosition is read inside the callback, so it reflects the
                // row's position when tapped. A null className only makes the container invisible,
                // which keeps its space, unlike setGone.
                helper.getView<TagContainerLayout>(R.id.tclClassName).apply {
                    //取消所有标签
                    removeAllTags()
                    //设置标签
                    tags = className.split(",")
                    setOnTagClickListener(object : TagView.OnTagClickListener {
                        override fun onTagClick(position: Int, text: String) {
                            tagClickListener?.onClick(helper.layoutPosition, position, text)
                        }

                        override fun onTagLongClick(position: Int, text: String) {
                        }

                        override fun onSelectedTagDrag(position: Int, text: String) {
                        }

                        override fun onTagCrossClick(position: Int) {
                        }
                    })
                }
                helper.setVisible(R.id.tclClassName, true)
            }
            // 浏览量
            helper.setText(R.id.tvTime, "${viewCount.toString()}浏览")
        }
    }

    fun setTagClickListener1(listener: TagClickListener) {
        this.tagClickListener = listener
    }
}
