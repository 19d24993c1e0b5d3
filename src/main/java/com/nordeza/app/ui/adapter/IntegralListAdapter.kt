/*
 * Binds points-ledger entries into rows. A positive code shows as income ("入账") in orange with a
 * leading plus, and zero or a negative code shows as expense ("出账") in grey, both to two decimals.
 * addTime is formatted from seconds.
 */
package com.nordeza.app.ui.adapter

import android.graphics.Color
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordeza.app.R
import com.nordeza.app.bean.IntegralListBean

/**
 * @Description: 积分流水
 */
class IntegralListAdapter(layoutResId: Int, data: MutableList<IntegralListBean>) :
	BaseQuickAdapter<IntegralListBean, BaseViewHolder>(layoutResId,data){

	override fun convert(helper: BaseViewHolder?, item: IntegralListBean?) {
		item?.let {
			// code is asserted non-null, so a null throws; 3.5 gives "+3.50", 0 gives "0.00" as
			// expense, and -2 gives "-2.00".
			if (item.code!! >0){
				helper?.setText(R.id.tvIrilType,"入账")
				helper?.setText(R.id.tvIrilIntegral,"+${String.format("%.2f",item.code)}")
				helper?.setTextColor(R.id.tvIrilIntegral,Color.parseColor("#FF8D1A"))
			}else{
				helper?.setText(R.id.tvIrilType,"出账")
				helper?.setText(R.id.tvIrilIntegral,String.format("%.2f",item.code))
				helper?.setTextColor(R.id.tvIrilIntegral,Color.parseColor("#666666"))
			}
			helper?.setText(R.id.tvIrilTime,TimeUtils.millis2String(item.addTime!!*1000))
		}
	}
}
