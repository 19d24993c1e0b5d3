/*
 * Binds each member message into a recycled row: the seconds timestamp becomes a formatted date,
 * the content loses its HTML tags, and a comma-separated image list is rebuilt into llImg or
 * hidden. The image click listener lives in a field that LinearUtil.displayColumns reads each time
 * a row binds, so it should be set before rows are shown.
 */
package com.nordeza.app.ui.adapter

import android.widget.LinearLayout

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.MemberMessageBean
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil

import java.util.regex.Pattern

class MessageAdapter(layoutResId: Int, data: MutableList<MemberMessageBean>?) :
    BaseQuickAdapter<MemberMessageBean, BaseViewHolder>(layoutResId, data) {

    var clickListener: ImgClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: MemberMessageBean?) {
        if (item != null) {
            // addTime is in seconds, so 60 becomes 60000 ms before formatting; addTime and content
            // must be non-null.
            helper!!.setText(R.id.tvMcTime, TimeUtils.millis2String(item.addTime!! * 1000))
                ?.setText(R.id.tvMcContent, delHTMLTag(item.content!!))
            if (!item.img.isNullOrEmpty()) {
                val imgUrls = item.img!!.split(",")
                // A recycled holder still carries the previous row's image views, so they are
                // cleared before the new ones are added.
                helper.getView<LinearLayout>(R.id.llImg)?.removeAllViews()
                LinearUtil.displayColumns(mContext, helper.layoutPosition, imgUrls, clickListener)?.forEach {
                    helper.getView<LinearLayout>(R.id.llImg)?.addView(it)
                }
                helper.setGone(R.id.llImg, true)
            } else {
                helper.setGone(R.id.llImg, false)
            }
        }
    }

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        clickListener = listener
    }

    /**
     * Removes every run from "<" to the next ">", then trims, so " <p>Hi</p> " gives "Hi".
     */
    private fun delHTMLTag(htmlStr: String): String {
        val regexScript = "<[^>]+>" //定义HTML标签的正则表达式
        val p_script = Pattern.compile(regexScript, Pattern.CASE_INSENSITIVE)
        val m_script = p_script.matcher(htmlStr)
        return m_script.replaceAll("").trim() //过滤HTML标签
    }
}
