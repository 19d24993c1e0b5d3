/*
 * Binds each category in the left-hand list: it shows the category name and gives the selected
 * item a light grey background instead of white.
 */
package com.nordeza.app.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.ProductClassify

/**
 *
 * @description 类型选择左侧
 */
class ClassifyLeftAdapter(layoutResId: Int, data: MutableList<ProductClassify>?)  :
    BaseQuickAdapter<ProductClassify, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: ProductClassify?) {
        if(item == null) {
            return
        }

        helper?.setText(R.id.tvClassLeftName,item.className)
        // Both branches set a colour, so a reused row never keeps the highlight of an earlier
        // selected item.
        if(item.select){
            helper?.setBackgroundColor(R.id.tvClassLeftName,Color.parseColor("#F7F7F7"))
        }else{
            helper?.setBackgroundColor(R.id.tvClassLeftName,Color.parseColor("#FFFFFF"))
        }

    }
}
