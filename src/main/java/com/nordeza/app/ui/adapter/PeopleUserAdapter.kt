/*
 * Binds a user row with nickname, masked phone, date-only time and avatar. The phone pattern
 * replaces every run of 3+4+4 digits, so "12345678901" becomes "123****8901". A 10-digit number
 * passes unchanged, and a null phone shows an empty string.
 */
package com.nordeza.app.ui.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.PeopleUser
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils

import kotlin.text.Regex

class PeopleUserAdapter(layoutResId: Int, data: MutableList<PeopleUser>?) :
    BaseQuickAdapter<PeopleUser, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: PeopleUser?) {
        if (item != null) {
            helper?.setText(R.id.tvUserName, item.nickname)
            // 自动给用户手机号隐藏中间4位
            helper?.setText(R.id.tvFansPhone,
                if (item.phone != null) Regex("(\\d{3})\\d{4}(\\d{4})").replace(item.phone.toString(), "$1****$2") else "")
            // The "yyyy-MM-dd" pattern keeps only the date; addTime is in seconds and must be
            // non-null.
            helper?.setText(R.id.tvMcTime, TimeUtils.millis2String(item.addTime!! * 1000, "yyyy-MM-dd"))
            // A null header shows the placeholder, so a reused row drops the last user's avatar.
            GlideUtils.loadImage(mContext, item.header, helper!!.getView<CircleImageView>(R.id.ivUserHandImg)!!)
        }
    }

}
