package com.nordeza.app.ui.activity

import android.text.Html
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.nordeza.app.R
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import kotlinx.android.synthetic.main.activity_answer_detail.*

class AnswerDetailActivity : BaseCollActivity() {

    private suspend fun loadDetail() {
        val params = mutableMapOf("id" to aid.toString())
        answerDetail = modelLoader.answerDetails(params)
        // If the detail is null, the views stay unchanged but the list is still requested.
        answerDetail?.apply {
            qid = qId!!
            tvBtnAnswer.text = "回复  ${if (isAnonymity == 1) "匿名" else nickname}"
            tvTitle.text = title
            GlideUtils.loadImage(mContext, header, ivHeader)
            tvNickName.text = if (isAnonymity == 1) "匿名" else nickname
            if (isAdoption == 1) ivAdoption.visibility = View.VISIBLE else ivAdoption.visibility = View.GONE
            if (isAnonymity == 1) tvIsAnonymity.visibility = View.VISIBLE else tvIsAnonymity.visibility = View.GONE
            tvContent.text = Html.fromHtml(content!!)
            if (img != null && img!!.isNotEmpty()) {
                val list = img!!.split(",")
                // Old image views are cleared first so reloading does not duplicate them.
                llImg?.removeAllViews()
                val jupList = LinearUtil.displayColumns(mContext, 0, list, object : ImgClickListener {
                    override fun onClick(index: Int, pos: Int, imgs: List<String>) {
                        jupActivity(pos, imgs)
                    }
                })
                if (jupList != null) {
                    for (i in jupList) {
                        llImg?.addView(i)
                    }
                }
                llImg.visibility = View.VISIBLE
            } else {
                llImg.visibility = View.GONE
            }
            // addTime is in seconds and is scaled to milliseconds, so 1,700,000,000 becomes
            // 1,700,000,000,000 ms; a null addTime throws here.
            tvAddTime.text = TimeUtils.millis2String(addTime!! * 1000) + "  | "
            // Counts above 999 are capped for display: 1000 shows "999+", while 999 shows "999".
            tvGoodsCount.text = if (zanCount!! > 999) "999+" else zanCount.toString()
            tvCommentsCount.text = if (commentCount!! > 999) "999+" else commentCount.toString()
            tvCommentsCount2.text = if (commentCount!! > 999) "评论（999+）" else "评论（" + commentCount.toString() + "）"
            totalZanCount = zanCount
            if (isZan == 1) {
                zanState = 1
                tvGoodsCount.setDrawableLeft(R.mipmap.icon_gooded, DensityUtil.dp2px(6f))
                tvGoodsCount.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
            } else {
                zanState = 0
                tvGoodsCount.setDrawableLeft(R.mipmap.icon_good, DensityUtil.dp2px(6f))
                tvGoodsCount.setTextColor(resources.getColor(R.color.color808080, null))
            }
        }
        // The list restarts from page 1 after each detail load, and the dialog closes only after
        // requestList returns.
        page = 1
        requestList()
        requestDialog.dismiss()
    }

}
