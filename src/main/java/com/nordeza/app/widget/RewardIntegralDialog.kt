/*
 * Pops up a small three-option menu pinned near the top-left of the screen. Each option passes a
 * label and a code to the callback given at construction, then closes the dialog.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.nordeza.app.R

class RewardIntegralDialog : Dialog {
    val chooseCallback: (String, String) -> Unit

    constructor(context: Context, themeResId: Int, chooseCallback: (String, String) -> Unit) : super(context, themeResId) {
        this@RewardIntegralDialog.chooseCallback = chooseCallback
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reward_integral)


        // 设置弹窗位置
        window!!.setGravity(Gravity.LEFT or Gravity.TOP)
        //这里设置了个left 和 top 可以自己调整
        val lp = window!!.attributes
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner. dp2px scales by
        // screen density, so 70dp becomes 210px at density 3.
        lp.width = ConvertUtils.dp2px(70f);
        lp.x = ConvertUtils.dp2px(9f);
        lp.y = ConvertUtils.dp2px(53f);
        window!!.attributes = lp



        findViewById<TextView>(R.id.tvDriBtnAll).setOnClickListener {
            // The pairs are "all" with an empty code, "expend" with "2" and "income" with "1". In
            // each case the callback runs before dismiss.
            chooseCallback("all", "")
            dismiss()
        }
        findViewById<TextView>(R.id.tvDriBtnExpend).setOnClickListener {
            chooseCallback("expend", "2")
            dismiss()
        }
        findViewById<TextView>(R.id.tvDriBtnIncome).setOnClickListener {
            chooseCallback("income", "1")
            dismiss()
        }

    }


}
