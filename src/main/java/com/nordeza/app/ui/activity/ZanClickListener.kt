/*
 * Toggles the like on the answer shown by the detail screen. With no saved token it sends the user
 * to login. Otherwise it reads the activity's zanState to choose between the remove-like and
 * add-like requests, each sent through the activity's launch with a success and an error callback.
 * The success path updates the shared like count and the tvGoodsCount colour, icon and text, then
 * flips zanState so the next tap takes the other branch.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.ObjectFormatUtils
import com.nordeza.app.util.SPUtils

class ZanClickListener(private val activity: AnswerDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {    //点赞
        // The token is read under key TOKEN with an empty default, so a missing value also counts
        // as logged out and starts LoginActivity for a result with request code 2.
        val token = SPUtils.getInstance().getValue("TOKEN", "") as String
        if (token.isEmpty()) {   //跳转登录
            activity.startActivityForResult(
                Intent(
                    activity.mContext, LoginActivity::class.java
                ), 2
            )
        } else {
            val commitHashMap: MutableMap<String, String> = mutableMapOf<String, String>().apply {
                put("a_id", activity.aid.toString())
            }

            // zanState 1 means the answer is already liked, so this branch removes the like; any
            // other value is treated as not liked.
            if (activity.zanState == 1) {
                activity.requestDialog.show()
                activity.launch({
                    activity.modelLoader.delAnswerZan(commitHashMap)
                    ToastUtils.showShort("已取消")
                    activity.findViewById<TextView>(R.id.tvGoodsCount).setTextColor(
                        activity.resources.getColor(
                            R.color.color_999999, null
                        )
                    )
                    // The count and state change only after the server call returns. On error
                    // neither is touched, so a retry repeats the same request. A liked answer with
                    // totalZanCount 10 shows 9 after this step.
                    activity.totalZanCount = activity.totalZanCount - 1
                    activity.findViewById<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                        R.mipmap.icon_good, DensityUtil.dp2px(6F)
                    )
                    activity.findViewById<TextView>(R.id.tvGoodsCount).text =
                        ObjectFormatUtils.countFormatString(activity.totalZanCount)
                    activity.zanState = 0
                    activity.requestDialog.dismiss()
                }, {
                    ToastUtils.showShort(it.msg)
                    activity.requestDialog.dismiss()
                })
            } else {
                activity.requestDialog.show()
                activity.launch({
                    activity.modelLoader.answerZan(commitHashMap)
                    ToastUtils.showShort("已点赞")
                    activity.findViewById<TextView>(R.id.tvGoodsCount).setTextColor(
                        activity.resources.getColor(
                            R.color.colorFF8D1A, null
                        )
                    )
                    // An answer that is not liked, with totalZanCount 10, becomes 11, formatted by
                    // countFormatString, and zanState becomes 1.
                    activity.totalZanCount = activity.totalZanCount + 1
                    activity.findViewById<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                        R.mipmap.icon_gooded, DensityUtil.dp2px(6F)
                    )
                    activity.findViewById<TextView>(R.id.tvGoodsCount).text =
                        ObjectFormatUtils.countFormatString(activity.totalZanCount)
                    activity.zanState = 1
                    activity.requestDialog.dismiss()
                }, {
                    ToastUtils.showShort(it.msg)
                    activity.requestDialog.dismiss()
                })
            }
        }
    }
}
