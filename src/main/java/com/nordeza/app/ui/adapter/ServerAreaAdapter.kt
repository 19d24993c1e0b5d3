/*
 * Shows each LoginAreaBean's areaName in tvAreaName and styles it by state. A selected item gets a
 * highlighted background and white text. Otherwise the background depends on whether the item is
 * disabled, and the text is grey.
 */
package com.nordeza.app.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.LoginAreaBean

/**
 * 服务区域adapter
 */
class ServerAreaAdapter(layoutResId:Int, data:MutableList<LoginAreaBean>) : BaseQuickAdapter<LoginAreaBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper:BaseViewHolder?, item:LoginAreaBean?) {
        if (item != null) {
            helper?.setText(R.id.tvAreaName, item.areaName)
            // select is checked first, so an item that is both selected and disabled is styled as
            // selected.
            if (item.select) {
                helper?.setBackgroundRes(R.id.tvAreaName, R.drawable.shape_ffa032_20dp)
                helper?.setTextColor(R.id.tvAreaName, mContext.resources.getColor(R.color.white))
            } else {
                if (item.disable) {
                    helper?.setBackgroundRes(R.id.tvAreaName, R.drawable.shape_d9d9d9_20dp)
                    helper?.setTextColor(R.id.tvAreaName, mContext.resources.getColor(R.color.color_999999))
                } else {
                    helper?.setBackgroundRes(R.id.tvAreaName, R.drawable.shape_d9d9d9_20dp_stroke)
                    helper?.setTextColor(R.id.tvAreaName, mContext.resources.getColor(R.color.color_999999))
                }
            }
        }
    }

}
