/*
 * Binds each saved Q&A History record to a swipe row showing the title, like and answer counts,
 * the author's avatar and nickname, reward amounts, a picture count, a video marker and the
 * release date. Every optional element is shown or hidden on every bind, so recycled rows do not
 * keep a previous item's state. A shared last-opened SwipeLayout keeps one row open at a time.
 * Taps on the cancel button, the row body and imgItem are reported as child clicks.
 */
package com.nordeza.app.ui.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.History
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.TextAndPictureUtil
import com.nordeza.app.view.SwipeLayout

/**
 * Desc 我的收藏QA
 */
class CollectQaAdapter(layoutResId: Int, data: MutableList<History>?) : BaseQuickAdapter<History, BaseViewHolder>(layoutResId, data) {

    // Shared by every row, so opening one row closes the row opened before it.
    private var lastOpenedSwipeLayout: SwipeLayout? = null

    var clickListener: ImgClickListener? = null

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: History?) {
        if (item != null) {
            // When isAdoption equals 1, the title goes through TextAndPictureUtil.getText with the
            // adoption icon. A null or any other value shows the plain title.
            helper!!.setText(R.id.tvIntroduction, if (item.isAdoption == null || item.isAdoption != 1) item.title else TextAndPictureUtil.getText(mContext, item.title, R.mipmap.icon_adoption))
                    .setText(R.id.tvGoodNumber, item.goodCount.toString() + " 点赞" + "  |   " + item.answerCount + "回答")
                    .setText(R.id.tvNickName, item.nickname)
                    .setText(R.id.tvUserPrize, item.userJf.toString())
                    .setText(R.id.tvSystemPrize, "平台奖励：" + item.appJf)
            GlideUtils.loadImage(mContext, item.header, helper.getView<CircleImageView>(R.id.ivHead))
            // userJf and appJf must be non-null. Each reward line shows only for a value above
            // zero, so 0 or a negative amount hides it.
            if (item.userJf!! > 0) {
                helper.setGone(R.id.tvUserPrize, true)
            } else {
                helper.setGone(R.id.tvUserPrize, false)
            }
            if (item.appJf!! > 0) {
                helper.setGone(R.id.tvSystemPrize, true)
            } else {
                helper.setGone(R.id.tvSystemPrize, false)
            }
            // pictureNum controls both this visibility and the text set below: 3 shows "3", while
            // 0 hides the count.
            if (item.pictureNum!! > 0) {
                helper.setGone(R.id.tvPicturesCount, true)
            } else {
                helper.setGone(R.id.tvPicturesCount, false)
            }
            // The play marker shows only when video is non-null and non-empty.
            if (item.video == null || item.video!!.isEmpty()) {
                helper.setGone(R.id.ivPlayVideo, false)
            } else {
                helper.setGone(R.id.ivPlayVideo, true)
            }
            // A null releaseTime hides the date line. Otherwise the value is treated as seconds
            // and scaled to milliseconds, so 1 becomes 1000 ms.
            if (item.releaseTime == null) {
                helper.setGone(R.id.tvDateItem, false)
            } else {
                helper.setText(R.id.tvDateItem, TimeUtils.millis2String(item.releaseTime!! * 1000))
                helper.setGone(R.id.tvDateItem, true)
            }
            helper.setText(R.id.tvPicturesCount, item.pictureNum.toString())
            // The listener is replaced on each bind. Opening a row closes the last recorded one,
            // and a finished open records the new row.
            helper.getView<SwipeLayout>(R.id.swipe_layout)!!.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                override fun onStartOpen(swipeLayout: SwipeLayout) {
                    if (lastOpenedSwipeLayout != null) {
                        lastOpenedSwipeLayout!!.close()
                    }
                }

                override fun onOpen(swipeLayout: SwipeLayout) {
                    lastOpenedSwipeLayout = swipeLayout
                }

                override fun onStartClose(swipeLayout: SwipeLayout) {

                }

                override fun onClose(swipeLayout: SwipeLayout) {

                }
            })
        }
        // These run even for a null item. They register the cancel button, row body and image for
        // the adapter's child-click callback.
        helper?.addOnClickListener(R.id.tvCancel)
        helper?.addOnClickListener(R.id.llRow)
        helper?.addOnClickListener(R.id.imgItem)
    }

}
