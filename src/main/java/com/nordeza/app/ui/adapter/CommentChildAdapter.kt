/*
 * Binds one child comment per list row: name, text, time, counters, avatar, role badges, the
 * zanCount icon and up to three images. convert runs on every bind of a recycled view holder, so
 * each view is set in both branches instead of relying on its earlier state. Images are built
 * through LinearUtil with clickListener, which is passed at bind time, so it must be assigned
 * (directly or through setImgOnItemClickListener) before rows bind if the image views are to
 * receive it. Clicks on the count and zanCount views go to the adapter's child click listener.
 */
package com.nordeza.app.ui.adapter

import android.view.View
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

class CommentChildAdapter(layoutResId: Int, data: List<CommentsChildBean>?) :
    BaseQuickAdapter<CommentsChildBean, BaseViewHolder>(layoutResId, data) {

    var clickListener: ImgClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: CommentsChildBean?) {
        item?.apply {
            // helper is forced non-null whenever item is, and addTime, count and zanCount must
            // also be non-null. addTime is in seconds, so 60 becomes 60000 ms before formatting. A
            // count of 1000 shows 999+, while 999 shows 999.
            helper!!.setText(R.id.tvName, if (isAnonymity == 1) "匿名" else nickname)
                .setText(R.id.tvIntroduction, content)
                .setText(R.id.tvAddTime, TimeUtils.millis2String(addTime!! * 1000))
                .setText(R.id.tvCommentCont, if (count!! > 999) "999+" else count!!.toString())
                .setText(
                    R.id.tvGoodsCount,
                    if (zanCount!! > 999) "999+" else zanCount!!.toString()
                )
            GlideUtils.loadImage(mContext, header, helper.getView<View>(R.id.ciHeader) as CircleImageView)

            if (pName.isNullOrEmpty()) {
                helper.setGone(R.id.tvPName, false)
            } else {
                helper.setText(R.id.tvPName, pName).setGone(R.id.tvPName, true)
            }


            // tvIsAnswer2 shows only when the commenter is aUserId and the comment is not
            // anonymous. tvIsUser2 shows only when the commenter is qUserId.
            if (this.userId == this.aUserId) {
                if (isAnonymity != 1) {
                    helper.setGone(R.id.tvIsAnswer2, true)
                } else {
                    helper.setGone(R.id.tvIsAnswer2, false)
                }
            } else {
                helper.setGone(R.id.tvIsAnswer2, false)
            }

            if (this.userId == this.qUserId) {
                helper.setGone(R.id.tvIsUser2, true)
            } else {
                helper.setGone(R.id.tvIsUser2, false)
            }

            if (this.aUserId == this.pUserId) {
                helper.setGone(R.id.tvIsAnswer, true)
            } else {
                helper.setGone(R.id.tvIsAnswer, false)
            }
            // This check must stay before the pName check below. That check hides tvIsUser again
            // when there is no pName, even if qUserId equals pUserId.
            if (this.qUserId == this.pUserId) {
                helper.setGone(R.id.tvIsUser, true)
            } else {
                helper.setGone(R.id.tvIsUser, false)
            }
            if (this.pName.isNullOrEmpty()){
                helper.setGone(R.id.tvIsUser, false)
            }

            helper.getView<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                if (isZan == 1) {
                    R.mipmap.icon_gooded
                } else {
                    R.mipmap.icon_good
                }, ConvertUtils.dp2px(5f)
            )
            // Views are recycled, so old images are cleared first. For example, "a,b,c,d" splits
            // into four URLs and only a, b and c are passed on. A null or empty img hides the
            // container.
            if (img != null && img.isNotEmpty()) {
                val imgUrl = img.split(",")
                helper.getView<LinearLayout>(R.id.llImgContain)?.removeAllViews()
                // 最多显示三张图片
                LinearUtil.displayColumns(
                    mContext,
                    helper.layoutPosition,
                    if (imgUrl.size > 3) imgUrl.subList(0, 3) else imgUrl,
                    clickListener
                )?.forEachIndexed { index, layout ->
                    helper.getView<LinearLayout>(R.id.llImgContain)?.addView(layout)
                }
                helper.setGone(R.id.llImgContain, true)
            } else {
                helper.setGone(R.id.llImgContain, false)
            }
            helper.addOnClickListener(R.id.tvCommentCont)
                .addOnClickListener(R.id.tvGoodsCount)
        }
    }

    fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener = listener
    }
}
