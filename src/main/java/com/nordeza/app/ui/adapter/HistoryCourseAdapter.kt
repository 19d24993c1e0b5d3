/*
 * Binds History records into course-style list rows, filling the title, introduction and a
 * view-count/time line, rebuilding a strip of document icons from the comma-separated fj field,
 * and showing the video and picture icons only when video or img is non-empty. BaseQuickAdapter
 * calls convert each time a row is bound, and rows are recycled, so every call clears the icon
 * strip and sets each visibility on both branches.
 */
package com.nordeza.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.History
import java.util.Locale

/**
 * @Description: 历史信息
 */
class HistoryCourseAdapter(layoutResId: Int, data: MutableList<History>) : BaseQuickAdapter<History,BaseViewHolder>(layoutResId,data){

    override fun convert(helper: BaseViewHolder?, item: History?) {
        item?.let {
            helper?.setText(R.id.tvVideoName,item.title)

            val fjGview = helper?.getView<LinearLayout>(R.id.gvFJ)
            // A recycled holder still holds the previous item's icon views, so without this clear
            // the icons would pile up across binds.
            fjGview?.removeAllViews()
            if (item.fj != null && item.fj!!.isNotEmpty()){
                item.fj!!.split(",").forEach {
                    // The suffix is whatever follows the last dot, lowercased; for example
                    // "plan/Report.PDF" gives "pdf", and a name with no dot gives the whole name
                    // (index -1 + 1 = 0), which falls to the else branch.
                    val suffix = it.substring(it.lastIndexOf(".") + 1).lowercase(Locale.ROOT)
                    val itemView = View.inflate(mContext, R.layout.item_document, null)
                    val imageview = itemView.findViewById<ImageView>(R.id.ivDocument)
                    // An unknown suffix hides the icon, but the inflated view is still added to
                    // the strip.
                    when (suffix) {
                        "docx", "doc" -> imageview.setImageResource(R.mipmap.icon_word)
                        "xlsx", "xls" -> imageview.setImageResource(R.mipmap.icon_excel)
                        "pptx", "ppt" -> imageview.setImageResource(R.mipmap.icon_ppt)
                        "pdf" -> imageview.setImageResource(R.mipmap.icon_pdf)
                        else -> imageview.visibility = View.GONE
                    }
                    fjGview?.addView(itemView)
                }
            }

            helper?.setText(R.id.tvIntroduction,item.introduction)
            // addTime is multiplied by 1000, so it is treated as seconds; a null addTime throws
            // here.
            helper?.setText(R.id.tvWatchNum,"${item.viewCount}浏览 丨 ${TimeUtils.millis2String(item.addTime!! *1000)}")

            //视频图标展示
            if (item.video != null && item.video!!.isNotEmpty()){
                // In BaseViewHolder, setGone(id, true) makes the view visible and false makes it
                // GONE.
                helper?.setGone(R.id.ivVideo,true)
            }else{
                helper?.setGone(R.id.ivVideo,false)
            }

            //图片图标展示
            if (item.img != null && item.img!!.isNotEmpty()){
                helper?.setGone(R.id.ivPictures,true)
            }else{
                helper?.setGone(R.id.ivPictures,false)
            }
        }
    }
}
