/*
 * Fills one row of the user's answers: texts and counters, a points summary, the like icon, and
 * several flags that toggle views. Each flag sets its view's visibility both ways on every bind,
 * so a recycled row never keeps the previous item's state. Clicks on llQaRow and llAnswerRow go to
 * the adapter's child-click listener.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.expansion.setDrawableLeft

class MyAnswerAdapter(layoutResId: Int, data: MutableList<AnswerListBean>?) :
    BaseQuickAdapter<AnswerListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: AnswerListBean?) {
        if (item != null) {
            helper!!.setText(R.id.tvName, item.title)
                ?.setText(R.id.tvIntroduction, item.content)
                ?.setText(R.id.tvPicturesCount, item.pictureNum.toString())
                ?.setText(R.id.tvMcTime, TimeUtils.millis2String(item.addTime!! * 1000))
                ?.setText(R.id.tvDiscussCount, if (item.commentCount!! > 999) "999+" else item.commentCount.toString())
                ?.setText(R.id.tvGoodsCount, if (item.zanCount!! > 999) "999+" else item.zanCount.toString())
            // With userJf 5 and appJf 3, the summary shows the total 8, then "提问者5+" and "平台3".
            // With userJf 0, the asker part stays empty.
            var benefit = ""
            if (item.userJf!! > 0)
                benefit = "提问者" + item.userJf + "+"
            helper.setText(R.id.tvIntegral,"共计获得" + (item.userJf!! + item.appJf!!) + "积分（" + benefit + "平台" + item.appJf + "）")
            // isZan 1 picks the filled icon, and any other value picks the plain one.
            helper.getView<TextView>(R.id.tvGoodsCount).setDrawableLeft(if (item.isZan == 1) R.mipmap.icon_gooded else R.mipmap.icon_good, ConvertUtils.dp2px(5F))
            if (item.pictureNum!! > 0)
                helper.setGone(R.id.tvPicturesCount, true)
            else
                helper.setGone(R.id.tvPicturesCount, false)

            // The video marker shows only for a non-empty video. The adoption icon and the points
            // summary both follow the isAdoption == 1 rule.
            helper.getView<ImageView>(R.id.ivVideo).visibility = if (item.video.isNullOrEmpty()) View.GONE else View.VISIBLE
            helper.getView<ImageView>(R.id.ivAdoption).visibility = if (item.isAdoption == 1) View.VISIBLE else View.GONE
            helper.getView<TextView>(R.id.tvIntegral).visibility = if (item.isAdoption == 1) View.VISIBLE else View.GONE
            helper.getView<TextView>(R.id.tvIsAnonymity).visibility = if (item.isAnonymity == 1) View.VISIBLE else View.GONE
            helper.addOnClickListener(R.id.llQaRow)
            helper.addOnClickListener(R.id.llAnswerRow)
        }
    }
}
