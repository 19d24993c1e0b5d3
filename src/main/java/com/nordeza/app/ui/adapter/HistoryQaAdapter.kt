/*
 * Binds History records into Q&A rows, showing the title (built with the adoption icon through
 * TextAndPictureUtil when isAdoption is 1), like and answer counts, the asker's nickname, avatar
 * and points, the platform reward, the picture count, a video icon and the release time. Each
 * optional badge is shown only when its value is positive or present, and is set on both branches
 * because rows are recycled. clickListener is only stored here; convert never reads it.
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

/**
 * @Description: 历史信息
 */
class HistoryQaAdapter(layoutResId: Int, data: MutableList<History>) : BaseQuickAdapter<History,
        BaseViewHolder>(layoutResId, data) {

    var clickListener: ImgClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: History?) {
        item?.let {
            // setText returns the holder, which lets the calls chain; helper!! throws if the
            // holder is null.
            helper!!.setText(R.id.tvVideoName,if (item.isAdoption != null && item.isAdoption==1) TextAndPictureUtil.getText(mContext, item.title, R.mipmap.icon_adoption) else item.title)
                ?.setText(R.id.tvGoodNumber,"${item.goodCount} 点赞  |   ${item.answerCount}回答")
                ?.setText(R.id.tvUserName,item.nickname)
                ?.setText(R.id.tvUserIntegral,"${item.userJf}")
                ?.setText(R.id.tvAdoption,"平台奖励：${item.appJf}")
            GlideUtils.loadImage(mContext, item.header, helper.getView<CircleImageView>(R.id.ivUserImg))

            // userJf, appJf and pictureNum are asserted non-null, so a null throws; zero or a
            // negative number hides the view.
            if (item.userJf!! >0){
                helper.setGone(R.id.tvUserIntegral,true)
            }else{
                helper.setGone(R.id.tvUserIntegral,false)

            }

            if (item.appJf!! >0){
                helper.setGone(R.id.tvAdoption,true)
            }else{
                helper.setGone(R.id.tvAdoption,false)

            }

            if (item.pictureNum!! > 0){
                helper.setGone(R.id.tvPicturesCount,true)
            }else{
                helper.setGone(R.id.tvPicturesCount,false)
            }

            //视频图标展示
            if (item.video != null && item.video!!.isNotEmpty()){
                helper.setGone(R.id.ivVideo,true)
            }else{
                helper.setGone(R.id.ivVideo,false)
            }

            if (item.releaseTime == null){
                helper.setGone(R.id.tvReleaseTime,false)
            }else{
                // releaseTime is in seconds, so 1 becomes 1000 ms before formatting.
                helper.setText(R.id.tvReleaseTime, TimeUtils.millis2String(item.releaseTime!! * 1000))
                helper.setGone(R.id.tvReleaseTime,true)
            }

            // The count is written even when the view is hidden; pictureNum 0 sets "0" on a GONE
            // view.
            helper.setText(R.id.tvPicturesCount,item.pictureNum.toString())

            // Registers llRow and the video button as child views, so taps on them reach the
            // adapter's item-child-click listener.
            helper.addOnClickListener(R.id.llRow)
            helper.addOnClickListener(R.id.btnQaListVideoPlay)
        }
    }

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener = listener
    }
}
