/*
 * Binds a QuestionListBean into a question row with the title, content, time and answer count,
 * capped comment and like counts, reward labels, media indicators, and adoption and anonymity
 * badges. Rewards are shown at two levels: the llJf group appears when either reward is positive,
 * and then each label inside it is shown or hidden on its own. Taps on llRow and tvImsDelete are
 * reported through the adapter's child-click callback.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.util.TextAndPictureUtil

class QuestionAdapter(layoutResId: Int, data: MutableList<QuestionListBean>) :
        BaseQuickAdapter<QuestionListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: QuestionListBean?) {
        if (item != null) {
            helper!!.setText(R.id.tvTitle, if (item.isAdoption != null && item.isAdoption == 1)
                TextAndPictureUtil.getText(mContext,
                        item.title, R.mipmap.icon_adoption)
            else item.title)
                    .setText(R.id.tvIntroduction, item.content)
            // The time and the answer count share one view, with releaseTime scaled from seconds
            // to milliseconds.
            helper.setText(R.id.tvTime, TimeUtils.millis2String(item.releaseTime!! * 1000) + "   |   ${item.answerCount}" + "回答")
                    .setText(R.id.tvReadCount, if (item.commentCount!! > 999) "999+" else
                        "${item.commentCount}")
                    .setText(R.id.tvGoodCount, if (item.goodCount!! > 999) "999+" else
                        "${item.goodCount}")
            // For example, userJf 0 and appJf 5 show llJf, and then the checks below hide tvMyJf
            // and show tvPlatJf.
            if (item.userJf!! > 0 || item.appJf!! > 0) {
                helper.setGone(R.id.llJf, true)
            } else {
                helper.setGone(R.id.llJf, false)
            }
            helper.setText(R.id.tvMyJf, "${item.userJf}")
                    .setText(R.id.tvPlatJf, "平台奖励：${item.appJf}")
                    .setText(R.id.tvPicturesCount, "${item.pictureNum}")

            // ivContent marks any media. It is shown when a video or an image string is present
            // and collapsed only when both are null or empty.
            if (item.video.isNullOrEmpty() && item.img.isNullOrEmpty()) {
                helper.setGone(R.id.ivContent, false)
            } else {
                helper.setGone(R.id.ivContent, true)
            }
            if (item.video.isNullOrEmpty()) {
                helper.setGone(R.id.iv_video_play, false)
            } else {
                helper.setGone(R.id.iv_video_play, true)
            }

            if (item.userJf!! > 0) {
                helper.setGone(R.id.tvMyJf, true)
            } else {
                helper.setGone(R.id.tvMyJf, false)
            }
            if (item.appJf!! > 0) {
                helper.setGone(R.id.tvPlatJf, true)
            } else {
                helper.setGone(R.id.tvPlatJf, false)
            }
            if (item.pictureNum!! > 0) {
                helper.setGone(R.id.tvPicturesCount, true)
            } else {
                helper.setGone(R.id.tvPicturesCount, false)
            }
            // The adoption badge shows only when isAdoption is exactly 0, while the title icon
            // above needs 1, so a null value hides both.
            helper.getView<LinearLayout>(R.id.llIsAdoption).setVisibility(if (item.isAdoption != null
                    && item.isAdoption == 0) View.VISIBLE else View.GONE)
            helper.getView<TextView>(R.id.tvIsAnonymity).setVisibility(if (item.isAnonymity != null && item.isAnonymity == 1)
                View.VISIBLE else View.GONE)
            // These are registered again on every bind, so recycled rows keep reporting taps on
            // these two views.
            helper.addOnClickListener(R.id.llRow)
                .addOnClickListener(R.id.tvImsDelete)
        }
    }
}
