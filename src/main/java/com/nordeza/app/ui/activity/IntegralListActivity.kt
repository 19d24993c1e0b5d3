/*
 * Shows a paged list of points records under a summary of income, expense and a combined total,
 * filtered by record type and month. Every query parameter lives in requestMap, which the filter
 * dialog, month picker, pull-to-refresh and load-more handlers each edit before calling
 * requestConsumption. That method loads the summary and then the record page with the same map.
 * Page 1 replaces the list, while later pages are appended to it.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.IntegralListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.IntegralListAdapter
import com.nordeza.app.widget.RewardIntegralDialog
import kotlinx.android.synthetic.main.activity_integral_list.*
import java.text.SimpleDateFormat

class IntegralListActivity : BaseActivity() {
    /**
     * Income plus expense, with the fraction dropped, or 0 when income is null.
     */
    private var total: Int = 0

    override fun initView() {
        tvTitleBar.text = "积分详情"

        // Only labels the current month; requestMap gets no "time" key until a month is picked.
        val date = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM"))
        tvArilBtnChooseTime.text = date

        // Set before the first request so it asks for page 1 at the configured page size.
        requestMap["page"] = "$page"
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        requestConsumption()

        viewClick()
        initRv()
        initSrl()
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener { finish() }//返回

        tvArilTypeFilter.setOnClickListener {
            RewardIntegralDialog(
                mContext,
                R.style.DialogTransparent
            ) { _, type ->
                if (type.isNotEmpty())
                    // An empty type removes the key, so the query carries no type filter at all.
                    requestMap["type"] = type
                else
                    requestMap.remove("type")

                // A new filter goes back to page 1, so the old records are cleared instead of
                // having the new ones appended.
                page=1
                requestMap["page"] = "$page"

                // "" means all, "1" means income, and any other value is shown as expense.
                tvArilTypeFilter.text = when (type) {
                    "" -> "全部"
                    "1" -> "入账"
                    else -> "出账"
                }
                requestConsumption()
            }.show()
        }//账目筛选

        tvArilBtnChooseTime.setOnClickListener {
            val intent = Intent(mContext, ChooseTimeActivity::class.java)
            startActivityForResult(intent, CHOOSE_TIME_REQUEST_CODE)
        }//时间选择

        tvIntegralProtocolBtn.setOnClickListener {
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "integral")
            startActivity(intent)
        }
        //积分协议
    }

    private fun initRv() {
        rvAril.layoutManager = LinearLayoutManager(mContext)
        rvAril.adapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(mContext, IntegralListDetailActivity::class.java)
            // i indexes integralList directly, because that same list backs the adapter.
            intent.putExtra("id", integralList[i].id)
            intent.putExtras(Bundle().apply { putSerializable("data", integralList[i]) })
            startActivity(intent)
        }
        adapter.setEmptyView(R.layout.layout_rv_default, rvAril)
    }

    private fun initSrl() {
        srlAril.setOnRefreshListener {
            page = 1
            requestMap["page"] = "$page"
            requestConsumption()
        }


        // If this page fails, the error handler in requestConsumption takes it back.
        srlAril.setOnLoadMoreListener {
            page++
            requestMap["page"] = "$page"
            requestConsumption()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A different result code, such as a cancelled picker, leaves the month and list
        // unchanged.
        if (requestCode == CHOOSE_TIME_REQUEST_CODE && resultCode == ChooseTimeActivity.CHOOSE_TIME_RESULT_CODE) {
            val date = data?.getStringExtra("date")
            tvArilBtnChooseTime.text = date
            page = 1
            requestMap["page"] = "$page"
            requestMap["time"] = date!!
            requestConsumption()
        }
    }

    fun requestConsumption() {
        requestDialog.show()
        launch({
            // A null summary leaves the previous totals on screen.
            modelLoader.memberIntegral(requestMap)?.let {
                // For example, an income of 12.5 is shown as "+12.50".
                tvArilIncome.text = "+" + String.format("%.2f", it.incomen)
                tvArilExpend.text = String.format("%.2f", it.disburse)

                // For example, 30.0 plus 5.7 gives 35.7, which toInt truncates to 35.
                total = it.incomen?.plus(it.disburse!!)?.toInt() ?: 0
                tvMineIntegral.text = total.toString()
            }
            val list = modelLoader.memberIntegralLog(requestMap)
            // Page 1 starts a fresh list, and any later page adds to what is already loaded.
            if (page == 1) {
                integralList.clear()
            }
            if (list != null) {
                integralList.addAll(list)
            }
            adapter.notifyDataSetChanged()

            requestDialog.dismiss()
            // Both are finished because the call may come from a refresh, a load-more or neither.
            srlAril.finishRefresh()
            srlAril.finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            srlAril.finishRefresh()
            srlAril.finishLoadMore()
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_integral_list

    var page = 1
    internal val requestMap = mutableMapOf<String, String>()
    private val integralList = mutableListOf<IntegralListBean>()

    /**
     * Built lazily around integralList itself, so notifyDataSetChanged shows in-place changes to
     * that list.
     */
    private val adapter by lazy {
        IntegralListAdapter(R.layout.item_integral_list, integralList)
    }

    companion object {
        const val CHOOSE_TIME_REQUEST_CODE = 1//选择时间的请求码
    }
}
