/*
 * Shows the details of one points transaction, which arrives in the intent under "data". The sign
 * of its code decides the incoming or outgoing label, the icon and the "+" prefix, and the
 * description, time and id are then filled in.
 */
package com.nordeza.app.ui.activity

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.IntegralListBean
import com.nordeza.app.expansion.setDrawableLeft
import kotlinx.android.synthetic.main.activity_integral_list_detail.*

class IntegralListDetailActivity : BaseActivity() {

    private var data: IntegralListBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_integral_list_detail
    }

    override fun initView() {
        tvTitleBar.text = "交易明细"
        viewClick()

        data = intent.getSerializableExtra("data") as IntegralListBean
        if (data == null) {
            finish()
        }

        when {
            // A negative code is shown as outgoing and keeps its own minus sign from formatting,
            // while zero or positive values get an explicit "+": 12.5 shows "+12.50" and -3.0
            // shows "-3.00".
            data!!.code!! < 0 -> {
                tvArildStatus.text = "出账"
                tvArildStatus.setDrawableLeft(R.mipmap.scoreout, ConvertUtils.dp2px(5F))
                tvArildPoint.text = String.format("%.2f", data!!.code)
            }
            else -> {
                tvArildStatus.text = "入账"
                tvArildStatus.setDrawableLeft(R.mipmap.scorein, ConvertUtils.dp2px(5F))
                tvArildPoint.text = "+" + String.format("%.2f", data!!.code)
            }
        }

        tvIntegralDesc.text = data!!.className ?: "未知"

        // addTime is treated as seconds and scaled to milliseconds for millis2String, so 1,700
        // becomes 1,700,000 ms.
        tvIntegralAddTime.text =
            if (data!!.addTime != null) TimeUtils.millis2String(data!!.addTime!! * 1000)
            else "无"
        tvIntegralFlowSn.text = data!!.id.toString()

    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener { finish() }
    }

}
