/*
 * Lists History product records page by page in a pull-to-refresh RecyclerView, opening the
 * product detail screen on an item or tag tap. lazyLoad issues the first request. Refresh resets
 * page to one and load-more reuses the current page, and both write it into requestMap before
 * requestList sends the map to viewList. requestList clears dataList only for page one, appends
 * results, and advances page only after success.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.ProductDetailActivity
import com.nordeza.app.ui.adapter.HistoryProductAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.view.*

class HistoryProductFragment (private val defaultLayoutId:Int = R.layout.layout_rv_default): BaseFragment() {

    private var page = 1
    // Holds the request filters; the "page" entry is not tied to the page field and must be
    // rewritten before each request.
    private var requestMap = mutableMapOf(
        "type" to "1",
        "pageCount" to YJJConfig.PAGE_COUNT.toString(),
        "page" to page.toString()
    )

    private val dataList = mutableListOf<History>()
    // Shares dataList, so changes to that list are what the adapter shows.
    private val adapter by lazy {
        HistoryProductAdapter(R.layout.item_search_product,dataList)
    }

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    override fun initView() {
        initRv()
        initSrl()
    }

    override fun lazyLoad() {
        requestList()

    }

    private fun initRv() {
        view!!.rvFR.layoutManager = LinearLayoutManager(activity)
        view!!.rvFR.adapter = adapter
        adapter.setEmptyView(defaultLayoutId,view!!.rvFR)

        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(activity, ProductDetailActivity::class.java).apply {
                putExtra("id",dataList[position].pid)
            })
        }

        // Tag taps ignore tagPosition and text, opening the same product by its pid and also
        // passing the whole History record as "data".
        adapter.setTagClickListener1 ( object : HistoryProductAdapter.TagClickListener{
            override fun onClick(position: Int, tagPosition: Int, text: String?) {
                startActivity(Intent(context,ProductDetailActivity::class.java).apply {
                    putExtra("id", dataList[position].pid)
                    putExtra("data", dataList[position])
                })
            }
        })
    }



    private fun initSrl() {
        view!!.srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }

        view!!.srlFr.setOnLoadMoreListener {
            // page was already advanced by the last successful load, so this requests the
            // following page.
            requestMap["page"] = page.toString()
            requestList()
        }

    }


    private fun requestList(){
        getRequestDialog().show()
        launch ({
            val result = getModelLoader().viewList(requestMap)

            if (page == 1){
                dataList.clear()
            }

            if (result != null){
                dataList.addAll(result)
            }

            adapter.notifyDataSetChanged()

            getRequestDialog().dismiss()
            view!!.srlFr.finishRefresh()
            view!!.srlFr.finishLoadMore()

            // Skipped on failure, where the error callback only toasts the message and stops the
            // spinners, so a retry asks for the same page.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            getRequestDialog().dismiss()
            view!!.srlFr.finishRefresh()
            view!!.srlFr.finishLoadMore()
        })
    }


}
