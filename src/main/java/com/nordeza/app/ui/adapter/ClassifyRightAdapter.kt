/*
 * Binds each category in the right-hand list: it shows the category name and sets both the
 * background drawable and the text colour from the item's select flag.
 */
package com.nordeza.app.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.ProductClassify

/**
 *
 * @description 类型选择右侧
 */
class ClassifyRightAdapter(layoutResId: Int, data: MutableList<ProductClassify>?) :
    BaseQuickAdapter<ProductClassify, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: ProductClassify?) {
        if (item == null) {
            return
        }

        helper?.setText(R.id.tvClassifyName, item.className)
        // The background and the text colour always change together, so a reused row can't mix the
        // selected style with the unselected one.
        if (item.select) {
            helper?.setBackgroundRes(R.id.tvClassifyName,R.drawable.filter_select)
            helper?.setTextColor(R.id.tvClassifyName,mContext.getColor(R.color.colorPrimaryDark))
        } else {
            helper?.setBackgroundRes(R.id.tvClassifyName,R.drawable.shape_ffffff_0dp)
            helper?.setTextColor(R.id.tvClassifyName,mContext.getColor(R.color.color_333333))
        }

    }
}
