/*
 * Builds rows of up to three 110dp thumbnails from a list of image URLs, returned as horizontal
 * LinearLayouts that the caller adds to its own container. displayColumns works out how many rows
 * are needed and asks createLinear for each row index. createLinear inflates one thumbnail per URL
 * in that row and loads it through GlideUtils.loadImage. Each tap reports the item position, the
 * URL's index and the full list to the listener.
 */
package com.nordeza.app.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.nordeza.app.R

object LinearUtil {


    /**
     * 按列数动态加载图片
     */
    fun displayColumns(
        mContext: Context,
        itemPosition: Int,
        list: List<String>,
        clickListener: ImgClickListener?
    ): List<LinearLayout> {
        val linearList = mutableListOf<LinearLayout>()
        if (list.isNullOrEmpty()) return linearList
        // For example, 7 URLs give 7/3 = 2 full rows (indexes 0 and 1), and 7 % 3 = 1 leaves URL 6
        // for a third row at index 2. 2 URLs give no full row and one partial row at index 0.
        val lessThanThree = (list.size / 3) < 1
        //是否能整除
        val divisibleByThree = list.size % 3 == 0
        if (!lessThanThree) {
            for (i in 0 until (list.size / 3)) {
                val linear = createLinear(
                    mContext,
                    itemPosition,
                    i,
                    list,
                    clickListener ?: return linearList
                )
                linear?.let {
                    linearList.add(it)
                }
            }
        }
        if (!divisibleByThree) {
            val linear = createLinear(
                mContext,
                itemPosition,
                if (lessThanThree) 0 else list.size / 3,
                list,
                clickListener ?: return linearList
            )
            linear?.let {
                linearList.add(it)
            }
        }
        return linearList
    }

    /**
     * 创建LinearLayout
     */
    private fun createLinear(
        mContext: Context,
        itemPosition: Int,
        row: Int,
        list: List<String>,
        clickListener: ImgClickListener
    ): LinearLayout {
        val linear = LinearLayout(mContext)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linear.orientation = LinearLayout.HORIZONTAL
        linear.layoutParams = params
        if (list.isNullOrEmpty()) return linear
        // Walks the whole list but keeps only indexes row*3 through row*3+2; for row 1 these are
        // indexes 3, 4 and 5.
        list.forEachIndexed { i, s ->
            if (i in (row * 3)..(row * 3 + 2)) {
                val view = View.inflate(mContext, R.layout.item_img_small, null)
                val ivImg = view.findViewById<ImageView>(R.id.ivImg)
                val px = DensityUtil.dp2px(110f)
                val layoutParams = LinearLayout.LayoutParams(px, px)
                // Only the middle column (index % 3 == 1) gets 10dp side margins to separate it
                // from its neighbours; every thumbnail gets 4dp above and below.
                if (i > 0 && i % 3 == 1) {
                    layoutParams.setMargins(
                        DensityUtil.dp2px(10f),
                        DensityUtil.dp2px(4f),
                        DensityUtil.dp2px(10f),
                        DensityUtil.dp2px(4f)
                    )
                } else {
                    layoutParams.setMargins(
                        0,
                        DensityUtil.dp2px(4f),
                        0,
                        DensityUtil.dp2px(4f)
                    )
                }
                ivImg.layoutParams = layoutParams
                GlideUtils.loadImage(mContext, s, ivImg)
                ivImg.setOnClickListener {
                    clickListener.onClick(itemPosition, i, list)
                }
                linear.addView(view)
            }
        }
        return linear
    }
}
