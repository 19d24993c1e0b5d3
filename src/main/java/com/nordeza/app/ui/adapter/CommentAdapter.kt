/*
 * Binds each reply in a comment thread, a CommentsChildBean, to a row. The row shows the author's
 * name or an anonymous label, the date, capped reply and like counts, rich content text, the
 * avatar, the replied-to name and up to three images. Role badges come from comparing user ids:
 * the replier against the answer and question authors, then the replied-to user against them.
 * LinearUtil builds the image views, which are appended to llRow, and clickListener is passed to
 * it. The like and reply counts are registered as child clicks.
 */
package com.nordeza.app.ui.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.CommentsChildBean
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.TextViewSpanTextView

/**
 * Desc 获取回复评论回答列表
 */
class CommentAdapter (layoutResId: Int, data: MutableList<CommentsChildBean>?) : BaseQuickAdapter<CommentsChildBean, BaseViewHolder>(layoutResId, data) {

    var clickListener: ImgClickListener? = null

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener = listener
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: CommentsChildBean?) {
        if (item != null) {
            // An isAnonymity of 1 replaces the nickname with the anonymous label. Null or any
            // other value shows the nickname.
            helper!!.setText(R.id.tvNickName, if (item.isAnonymity == null || item.isAnonymity != 1) item.nickname else "匿名")
                    .setText(R.id.tvDateItem, TimeUtils.millis2String(item.addTime!! * 1000))
                    .setText(R.id.tvNumReplay, if (item.count!! > 999) "999+" else item.count.toString())
                    .setText(R.id.tvGoodsCount, if (item.zanCount!! <= 999) item.zanCount.toString() else "999+")
            helper.getView<TextViewSpanTextView>(R.id.tvIntroduction).showText = item.content
            GlideUtils.loadImage(mContext, item.header, helper.getView<CircleImageView>(R.id.ivHead))
            if (item.pName == null || item.pName!!.isEmpty()) {
                helper.setGone(R.id.tvPName, false)
            } else {
                helper.setText(R.id.tvPName, item.pName)
                helper.setGone(R.id.tvPName, true)
            }

            // tvIsAnswer2 marks the replier as the answer's author, and only when the reply is not
            // anonymous. tvIsUser2 below marks the replier as the question's author without
            // checking anonymity.
            if (item.userId == item.aUserId && (item.isAnonymity == null || item.isAnonymity != 1)) {
                helper.setGone(R.id.tvIsAnswer2, true)
            } else {
                helper.setGone(R.id.tvIsAnswer2, false)
            }

            if (item.userId == item.qUserId) {
                helper.setGone(R.id.tvIsUser2, true)
            } else {
                helper.setGone(R.id.tvIsUser2, false)
            }

            // These two badges compare pUserId, the replied-to user, rather than the replier's
            // userId.
            if (item.aUserId == item.pUserId) {
                helper.setGone(R.id.tvIsAnswer, true)
            } else {
                helper.setGone(R.id.tvIsAnswer, false)
            }

            if (item.qUserId == item.pUserId) {
                helper.setGone(R.id.tvIsUser, true)
            } else {
                helper.setGone(R.id.tvIsUser, false)
            }

            // With no replied-to name, the question-author badge is hidden even when qUserId
            // equals pUserId. tvIsAnswer is not affected by this step.
            if (item.pName == null || item.pName!!.isEmpty()) {
                helper.setGone(R.id.tvIsUser, false)
            }

            // An isZan of 1 picks the filled like icon, and null or any other value picks the
            // plain one. The icon is set on the count's left side, with 5dp converted to pixels as
            // the second argument.
            helper.getView<TextView>(R.id.tvGoodsCount).setDrawableLeft(if (item.isZan == null || item.isZan != 1) R.mipmap.icon_good else R.mipmap.icon_gooded, ConvertUtils.dp2px(5f))

            //图片
            if (item.img != null && item.img!!.isNotEmpty()) {
                // img is a comma-separated list. llRow is emptied first, so a recycled row does
                // not keep the previous item's image views.
                val mediaData = item.img?.split(",")!!.toList()
                helper.getView<LinearLayout>(R.id.llRow)?.removeAllViews()
                // Only the first three entries are passed, so five images give three. The row
                // position and clickListener go to LinearUtil along with them.
                val rows = LinearUtil.displayColumns(mContext, helper.layoutPosition, if (mediaData.size > 3) mediaData.subList(0, 3) else mediaData, clickListener)
                rows?.forEach {
                    helper.getView<LinearLayout>(R.id.llRow)?.addView(it)
                }
                helper.setGone(R.id.llRow, true)
            } else {
                helper.setGone(R.id.llRow, false)
            }

            // These child clicks are registered only when item is non-null.
            helper.addOnClickListener(R.id.tvGoodsCount).addOnClickListener(R.id.tvNumReplay)
        }
    }
}
