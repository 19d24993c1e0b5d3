/*
 * Binds each comment row by comparing the comment's ids with the USER_ID stored in SPUtils to
 * decide who is shown as the replier and who as the target. The owner block picks the names and
 * shows either the delete or the reply button. The pid check then can hide the reply area and the
 * reply button again, so it must stay after the owner block. Images are rebuilt from the
 * comma-separated list, and four child views report clicks through the adapter's child-click
 * listener.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.Comments
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.TextViewSpanTextView

class MyCommentsAdapter(layoutResId: Int, data: MutableList<Comments>?) :
    BaseQuickAdapter<Comments, BaseViewHolder>(layoutResId, data) {

    var clickListener: ImgClickListener? = null


    override fun convert(helper: BaseViewHolder?, item: Comments?) {
        if (item != null) {
            helper!!.setText(R.id.tvUserName, item.nickname)
                ?.setText(R.id.tvMcTime, TimeUtils.millis2String(item.addTime!! * 1000))
                ?.setText(R.id.tvName, item.title)
                ?.setText(R.id.tvDiscussCount, if (item.commentCount!! > 999) "999+" else item.commentCount.toString())
                ?.setText(R.id.tvGoodsCount, if (item.zanCount!! > 999) "999+" else item.zanCount.toString())
            helper.getView<TextViewSpanTextView>(R.id.tvIntroduction).showText = item.content
            GlideUtils.loadImage(mContext, item.header, helper!!.getView<CircleImageView>(R.id.ivUserHandImg))
            helper.getView<TextView>(R.id.tvIsAnonymity).visibility =
                    if (item.isAnonymity == 1) View.VISIBLE else View.GONE//是否匿名
            // A missing USER_ID defaults to 0, so with no stored id only comments whose userId is
            // 0 count as the user's own.
            val userId = SPUtils.getInstance().getValue("USER_ID", 0)
            helper.setGone(R.id.llReply, true)
            // On the user's own comment, the target is "自己" when userId equals pUserId, or when
            // aUserId is also the user and pUserId is 0 or less; otherwise it is pName. Own rows
            // show delete and hide reply, and other rows do the reverse.
            if (userId == item.userId) {
                helper.setText(R.id.tvReplyName, "你")
                if (item.userId != item.pUserId) {
                    if (item.aUserId == item.userId) {
                        if (item.pUserId!! <= 0)
                            helper.setText(R.id.tvPName, "自己")
                        else
                            helper.setText(R.id.tvPName, item.pName)
                    } else
                        helper.setText(R.id.tvPName, item.pName)
                } else
                    helper.setText(R.id.tvPName, "自己")
                helper.setGone(R.id.tvBtnDelete, true)
                helper.setGone(R.id.tvBtnReply, false)
            } else {
                helper.setText(R.id.tvReplyName, item.nickname)
                helper.setText(R.id.tvPName, "你")
                helper.setGone(R.id.tvBtnDelete, false)
                helper.setGone(R.id.tvBtnReply, true)
            }
            // A pid of 0 or less hides llReply and the reply button, overriding the branch above.
            // For example, pid 0 on another user's comment ends with no reply button.
            if (item.pid!! <= 0) {//没有回复
                helper.setGone(R.id.llReply, false)
                helper.setGone(R.id.tvBtnReply, false)
            } else {
                helper.setGone(R.id.llReply, true)
            }

            if (!item.img.isNullOrEmpty()) {
                val imgUrls = item.img!!.split(",")
                // Cleared first because a recycled holder still holds the earlier row's image
                // views.
                helper.getView<LinearLayout>(R.id.llImg)?.removeAllViews()
                LinearUtil.displayColumns(mContext, helper.layoutPosition, imgUrls, clickListener)?.forEach {
                    helper.getView<LinearLayout>(R.id.llImg)?.addView(it)
                }
                helper.setGone(R.id.llImg, true)
            } else {
                helper.setGone(R.id.llImg, false)
            }

            helper.addOnClickListener(R.id.tvBtnReply)
                ?.addOnClickListener(R.id.tvBtnDelete)
                ?.addOnClickListener(R.id.tvGoodsCount)
                ?.addOnClickListener(R.id.llQaRow)
        }
    }

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        clickListener = listener
    }

}
