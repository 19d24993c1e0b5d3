/*
 * Binds a QuestionListBean into a compact home-list row with the title and optional adoption icon,
 * like and answer counts, author, avatar, reward labels, picture count and a play badge when a
 * video exists. Unlike QaAdapter, it builds no image thumbnails and registers no child clicks.
 * When releaseTime is null, it hides the time instead of formatting it.
 */
package com.nordeza.app.ui.adapter

import android.view.View

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.TextAndPictureUtil

class QaHomeAdapter(layoutResId: Int, data: MutableList<QuestionListBean>) :
        BaseQuickAdapter<QuestionListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: QuestionListBean?) {
        if (item != null) {
            helper!!.setText(R.id.tvTitle, if (item.isAdoption != null
                    && item.isAdoption == 1)
                TextAndPictureUtil.getText(mContext,
                item.title, R.mipmap.icon_adoption) else item.title)
                    .setText(R.id.tvGoodNumber, "${item.goodCount} " + "点赞" + "  |   ${item.answerCount}" + "回答")
                    .setText(R.id.tvNickname, if (item.isAnonymity != null && item.isAnonymity == 1)
                        "匿名" else item.nickname)
                    .setText(R.id.tvMyJf, "${item.userJf}")
                    .setText(R.id.tvPlatJf, "平台奖励：${item.appJf}")
            GlideUtils.loadImage(mContext, item.header, helper.getView<View>(R.id.ivPhoto) as CircleImageView)

            // Every flag sets both the visible and the gone state, so a recycled row does not keep
            // the previous item's visibility. A reward of 0 or less hides its label.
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
            // Only a play badge signals a video here, and no cover frame is loaded.
            if (item.video.isNullOrEmpty()){
                helper.setGone(R.id.iv_video_play,false)

            }else{
                helper.setGone(R.id.iv_video_play,true)
            }
          // A null releaseTime collapses the time view. Otherwise the seconds value is scaled by
          // 1000 before formatting, so 60 becomes 60000 ms.
          if (item.releaseTime == null) {
              helper.setGone(R.id.tvTime,false)

          } else {
              helper.setText(R.id.tvTime, "${TimeUtils.millis2String(item.releaseTime!! * 1000)}")
              helper.setGone(R.id.tvTime,true)
          }
            helper.setText(R.id.tvPicturesCount, "${item.pictureNum}")
        }
    }

}
