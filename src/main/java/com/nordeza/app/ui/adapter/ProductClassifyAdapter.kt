/*
 * Binds a product category cell with its name, its English name and an image loaded through
 * GlideUtils.
 */
package com.nordeza.app.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.ProductClassify
import com.nordeza.app.util.GlideUtils

class ProductClassifyAdapter(layoutResId: Int, data: MutableList<ProductClassify>?) :
    BaseQuickAdapter<ProductClassify, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: ProductClassify?) {
        if (item != null) {
            helper!!.setText(R.id.tvCategoryName, item.className)
            // setText casts the view to TextView, so ivCategoryNameEn must be a TextView in the
            // row layout.
            helper.setText(R.id.ivCategoryNameEn, item.english)
            GlideUtils.loadImage(mContext, item.img, helper.getView<ImageView>(R.id.ivImg))
        }
    }
}
