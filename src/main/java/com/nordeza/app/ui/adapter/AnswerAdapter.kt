/*
 * Binds each answer record to one row of an answer list: author name or the anonymous label, text,
 * post time, comment and like counts, avatar, up to three images, and badges for the current user,
 * the adoption button and the adopted state. Image views come from LinearUtil.displayColumns, and
 * their taps go to the listener set through setImgOnItemClickListener. Taps on the comment, like
 * and adoption views are registered as child clicks, so the host handles them through the base
 * adapter's item-child click listener and not here.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.SPUtils

class AnswerAdapter(layoutResId: Int, data: List<AnswerListBean>?) : BaseQuickAdapter<AnswerListBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Passed into LinearUtil.displayColumns at bind time, so rows bound before it is set keep
     * whatever listener they received then.
     */
    var clickListener: ImgClickListener? = null

    /**
     * addTime, commentCount, zanCount and pictureNum must be non-null or binding throws; addTime
     * is in seconds and is scaled to milliseconds, and counts above 999 are capped, so 1200 likes
     * show as "999+".
     */
    override fun convert(helper: BaseViewHolder?, item: AnswerListBean?) {
        if (item == null) return
        helper!!.setText(R.id.tvName, if (item.isAnonymity!=null&&item.isAnonymity == 1) "匿名" else item.nickname)
                .setText(R.id.tvIntroduction, item.content)
                .setText(R.id.tvPicturesCount, item.pictureNum.toString())
                .setText(R.id.tvNum, TimeUtils.millis2String(item.addTime!! * 1000L).toString())
                .setText(R.id.tvComment, if (item.commentCount!! > 999) "999+" else item.commentCount!!.toString())
                .setText(R.id.tvGoodsCount, if (item.zanCount!! > 999) "999+" else item.zanCount!!.toString())
        GlideUtils.loadImage(mContext, item.header, helper.getView(R.id.ivHead) as CircleImageView)
        if (item.pictureNum!! > 0) {
            // In this holder, setGone(id, true) makes the view visible and false hides it, so the
            // picture count shows only when pictureNum is above zero.
            helper.setGone(R.id.tvPicturesCount, true)
        } else {
            helper.setGone(R.id.tvPicturesCount, false)
        }
        // 判断是否加载 提问者标识
        if (SPUtils.getInstance().getValue("USER_ID", -1) == item.userId) {
            helper.setGone(R.id.tvIsUser, true)
        } else {
            helper.setGone(R.id.tvIsUser, false)
        }
        if (item.img != null && item.img!!.isNotEmpty()) {
            // Rows are recycled, so the image strip is emptied before refilling; without that,
            // images from a previously bound answer would pile up. The comma list is cut to its
            // first three entries, so "a,b,c,d" shows a, b and c, and layoutPosition tells the
            // listener which row was tapped.
            val imgUrl: List<String> = item.img!!.split(",")
            (helper.getView(R.id.viewImage) as LinearLayout?)?.removeAllViews()
            val view: List<LinearLayout>? = LinearUtil.displayColumns(mContext, helper.layoutPosition, if (imgUrl.size > 3) imgUrl.subList(0, 3) else imgUrl, clickListener)
            view?.forEach {
                helper.getView<LinearLayout>(R.id.viewImage)?.addView(it)
            }
            helper.setGone(R.id.viewImage, true)
        } else {
            helper.setGone(R.id.viewImage, false)
        }
        // The like icon is the filled variant only when isZan is exactly 1, with a 5dp gap to the
        // text.
        helper.getView<TextView>(R.id.tvGoodsCount).setDrawableLeft(if (item.isZan != null && item.isZan == 1) R.mipmap.icon_gooded else R.mipmap.icon_good, ConvertUtils.dp2px(5f))
        if (item.btnAdoption) {
            helper.setGone(R.id.tvBtnAdoption, true)
        } else {
            helper.setGone(R.id.tvBtnAdoption, false)
        }
        // The adopted badge shows only when isAdoption is exactly 1; null or any other value hides
        // it.
        helper.getView<ImageView>(R.id.ivAdoption).visibility = if (item.isAdoption == null || item.isAdoption != 1) View.GONE else View.VISIBLE

        helper.addOnClickListener(R.id.tvComment).addOnClickListener(R.id.tvGoodsCount).addOnClickListener(R.id.tvBtnAdoption)
    }

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener = listener
    }

}
