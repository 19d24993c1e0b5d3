/*
 * Binds each QuestionListBean into a recycled row of a question list, showing a title with an
 * inline icon when adopted, the author, text, counts, time, reward labels, avatar, up to three
 * image thumbnails and an optional video cover. The thumbnails are built by
 * LinearUtil.displayColumns, which is handed the ImgClickListener held in clickListener. That
 * listener should therefore be set through setImgOnItemClickListener before rows are bound. Taps
 * on the video box reach the adapter's child-click callback through flVideo.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.TextAndPictureUtil

class QaAdapter(layoutResId: Int, data: MutableList<QuestionListBean>) :
        BaseQuickAdapter<QuestionListBean, BaseViewHolder>(layoutResId, data) {

    /**
     * This is read each time a row is bound, so rows bound while it is still null pass a null
     * listener to their thumbnails.
     */
    var clickListener: ImgClickListener? = null
    override fun convert(helper: BaseViewHolder?, item: QuestionListBean?) {
        if (item != null) {
            // The adoption icon appears only when isAdoption is exactly 1, and null or any other
            // value shows the plain title. In the same way, the nickname is replaced by a fixed
            // label only when isAnonymity is 1.
            helper!!.setText(R.id.tvTitle, if (item.isAdoption != null && item.isAdoption == 1)
                TextAndPictureUtil.getText(mContext, item.title, R.mipmap.icon_adoption) else
                item.title)
                    .setText(R.id.tvNickname, if (item.isAnonymity != null&&item.isAnonymity == 1) "匿名"  else item.nickname)
                    .setText(R.id.tvIntroduction, item.content)
                    .setText(R.id.tvGoodNumber, "${item.goodCount} " + "点赞" + "  |   ${item.answerCount}" + "回答")
                    .setText(R.id.tvTime, "${TimeUtils.millis2String(item.releaseTime!! * 1000)}")
                    .setText(R.id.tvPicturesCount, "${item.pictureNum}")
                    .setText(R.id.tvMyJf, "${item.userJf}")
                    .setText(R.id.tvPlatJf, "平台奖励：${item.appJf}")

            // Both branches set visibility because row views are recycled, and a label hidden for
            // one item must be shown again for the next. setGone(id, true) shows the view, and
            // false collapses it.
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
            GlideUtils.loadImage(mContext, item.header, helper.getView<View>(R.id.ivPhoto) as CircleImageView)

            if (!item.img.isNullOrEmpty()) {
                // The string is a comma-separated list. For example, "a,b,c,d" splits into four
                // URLs, and only a, b and c are passed on, while an item with three or fewer keeps
                // them all.
                val img = item.img!!.split(",")
                helper.getView<LinearLayout>(R.id.llContent)?.removeAllViews()//必须删除所有视图避免重复添加
                val layout = LinearUtil.displayColumns(mContext, helper.getLayoutPosition(),
                        if (img.size > 3) img.subList(0, 3) else img,clickListener)
                // Each returned row view is appended in order. A null result leaves llContent
                // empty but still marked visible below.
                layout?.forEach { row ->
                    helper.getView<LinearLayout>(R.id.llContent)?.addView(row)
                }
                helper.setGone(R.id.llContent, true)
            } else {
                helper.setGone(R.id.llContent, false)
            }
            if (!item.video.isNullOrEmpty()){
                GlideUtils.loadVideoScreenshot(mContext,item.video,helper.getView<View>(R.id.ivUploadImage) as ImageView,0)
                // The video box is shown and registered for child clicks only when the item has a
                // video, and hidden otherwise.
                helper.setGone(R.id.flVideo,true)
                helper.addOnClickListener(R.id.flVideo)
            }else{
                helper.setGone(R.id.flVideo,false)
            }

        }

    }

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener =  listener
    }



}
