/*
 * Binds each first-level comment on an answer, with a nested list of its replies in an inner
 * RecyclerView driven by a CommentChildAdapter kept in the custom ViewHolder. Clicks in that
 * nested list are translated into calls on two listener interfaces carrying this row's position,
 * the reply's index in item.child and the ids the host needs to reply or like. Image taps from
 * both this row and its replies end up at one ImgClickListener. Taps on this row's comment, like
 * and "view all" views go through the base adapter's item-child click listener.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.AnswerCommentsListBean
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil

/**
 * Uses its own holder type so each row can keep a reference to the nested reply adapter it builds.
 */
class AnswerCommentsAdapter(layoutResId: Int, data: List<AnswerCommentsListBean>?) : BaseQuickAdapter<AnswerCommentsListBean, AnswerCommentsAdapter.ViewHolder>(layoutResId, data) {
    var clickListener: ImgClickListener? = null
    /**
     * Both child listeners are read when a tap happens, so setting them after binding still
     * reaches rows that are already bound.
     */
    var clickChildListener: ClickChildListener? = null
    var commentsChildListener: CommentsChildListener? = null

    /**
     * addTime, count and zanCount must be non-null; count feeds both the capped comment tally and
     * the "view all" link, so 1500 shows as "999+" in the tally but in full in the link.
     */
    override fun convert(helper: ViewHolder?, item: AnswerCommentsListBean?) {
        if (item == null) return
        helper!!.setText(R.id.tvName, if (item.isAnonymity!=null&&item.isAnonymity == 1) "匿名" else item.nickname).setText(R.id.tvPName, item.content)
                .setText(R.id.tvIntroduction, item.content)
                .setText(R.id.tvNum, TimeUtils.millis2String(item.addTime!! * 1000L).toString())
                .setText(R.id.tvComment, if (item.count!! > 999) "999+" else item.count!!.toString())
                .setText(R.id.tvGoodsCount, if (item.zanCount!! > 999) "999+" else item.zanCount!!.toString())
        GlideUtils.loadImage(mContext, item.header, helper.getView(R.id.ivHead) as CircleImageView)
        helper.getView<TextView>(R.id.tvGoodsCount).setDrawableLeft(if (item.isZan != null && item.isZan == 1) R.mipmap.icon_gooded else R.mipmap.icon_good, ConvertUtils.dp2px(5f))

        // 显示图片
        if (item.img != null && item.img!!.isNotEmpty()) {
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

        // 判断是否加载 回答者标识，匿名时不显示
        if (item.userId == item.aUserId) {
            if (item.isAnonymity != null && item.isAnonymity == 1) { // 匿名
                helper.setGone(R.id.tvIsAnswer2, false)
            } else {
                helper.setGone(R.id.tvIsAnswer2, true)
            }
        } else {
            helper.setGone(R.id.tvIsAnswer2, false)
        }

        // 判断是否加载 提问者标识，只显示提问者回复的标识
        if (item.userId == item.qUserId) {
            helper.setGone(R.id.tvIsUser2, true)
        } else {
            helper.setGone(R.id.tvIsUser2, false)
        }

        // 二级评论
        helper.setText(R.id.tvAll, "查看全部${item.count}条回复 >")
        // The "view all" link appears only when count is above two, so five replies show "查看全部5条回复
        // >" while two replies hide it.
        helper.getView<TextView>(R.id.tvAll).visibility = if (item.count!! > 2) View.VISIBLE else View.GONE
        val recyclerview = helper.getView<RecyclerView>(R.id.rvCommentChild)
        // A new layout manager and a new CommentChildAdapter are created on every bind, replacing
        // any adapter the recycled holder had before.
        recyclerview.layoutManager = LinearLayoutManager(mContext)
        helper.adapter = CommentChildAdapter(R.layout.item_comments, item.child)
        recyclerview.adapter = helper.adapter
        // position here is the index within item.child, not within this list. A reply tap needs
        // the child's id, and qId and aId must be non-null; the nickname becomes the anonymous
        // label when the child is anonymous and otherwise must be non-null. A like tap is
        // forwarded only when both the child's id and isZan are present.
        helper.adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvCommentCont -> { // 回复评论
                    val pid = item.child?.get(position)?.id
                    if (pid != null) {
                        val userNick = if (item.child!![position].isAnonymity != null && item.child!![position].isAnonymity == 1) "匿名" else item.child!![position].nickname!!
                        commentsChildListener?.onClick(view, helper.layoutPosition, position, item.qId!!, item.aId!!, pid, userNick)
                    }
                }
                R.id.tvGoodsCount -> {
                    val id = item.child?.get(position)?.id
                    val isZan = item.child?.get(position)?.isZan
                    if (isZan != null && id != null) clickChildListener?.onClick(view, helper.layoutPosition, position, id, isZan)
                }
            }
        }
        // Forwards the reply list's image taps unchanged, so the positions are whatever the child
        // adapter reports.
        helper.adapter?.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, childPosition: Int, list: List<String>) {
                clickListener?.onClick(position, childPosition, list)
            }
        })
        helper
                .addOnClickListener(R.id.tvComment)
                .addOnClickListener(R.id.tvGoodsCount)
                .addOnClickListener(R.id.tvAll)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var adapter: CommentChildAdapter? = null
    }

    // 图片点击监听
     fun setImgOnItemClickListener(listener: ImgClickListener) {
        this.clickListener = listener
    }

    // 二级评论点赞、回复点击监听
    fun setClickChildOnItemListener(listener: ClickChildListener, commentsListener: CommentsChildListener) {
        this.clickChildListener = listener
        this.commentsChildListener = commentsListener
    }

    /**
     * Receives a reply's like tap with the outer row position, the reply index, the reply id and
     * its current isZan value.
     */
    interface ClickChildListener {
        fun onClick(view: View, position: Int, childPosition: Int, id: Int, isZan: Int)
    }

    /**
     * Receives a reply tap with the ids needed to answer that reply and the name to address it to.
     */
    interface CommentsChildListener {
        fun onClick(view: View, position: Int, childPosition: Int, qid: Int, aid: Int, pid: Int, nickname: String)
    }
}
