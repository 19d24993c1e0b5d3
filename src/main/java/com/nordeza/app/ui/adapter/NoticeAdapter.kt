/*
 * Binds a notice row with its title and a time formatted from addTime, which is in seconds, is
 * multiplied by 1000 and must be non-null; no clicks are registered here.
 */
package com.nordeza.app.ui.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.NoticeListBean

class NoticeAdapter(layoutResId: Int, data: MutableList<NoticeListBean>?) :
    BaseQuickAdapter<NoticeListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: NoticeListBean?) {
        if (item != null) {

            helper?.setText(R.id.tvNewsName, item.title)
                ?.setText(R.id.tvMcTime, TimeUtils.millis2String(item.addTime!! * 1000))

        }

    }

}
