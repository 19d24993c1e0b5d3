/*
 * Shows a paged list of History records requested with type "5", where pull-to-refresh reloads
 * from page 1 and load-more appends the next page. initView wires the list and the refresh layout,
 * and lazyLoad starts the first fetch. All three paths end in requestList. The page counter,
 * requestMap and dataList are shared state, and the adapter draws dataList directly. Tapping a row
 * opens a web detail screen when isH5 is 1 and a bid detail screen otherwise.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.BidDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.HistoryBidAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class HistoryBidFragment(private val defaultLayoutId: Int = R.layout.layout_rv_default) : BaseFragment() {
    private val dataList = mutableListOf<History>()
    // Holds the same dataList instance, so changes to that list are what the adapter shows once it
    // is notified.
    private val storeAdapter: HistoryBidAdapter by lazy {
        HistoryBidAdapter(R.layout.item_course, dataList)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_recyclerview
    }

    private var page = 1
    // page is declared first, so "page" starts as "1"; after this only the page entry is
    // rewritten.
    private var requestMap = mutableMapOf(
            "type" to "5",
            "pageCount" to YJJConfig.PAGE_COUNT.toString(),
            "page" to page.toString()
    )

    override fun initView() {
        initRv()
        initSrl()
    }

    override fun lazyLoad() {
        requestList()
    }

    private fun initRv() {
        rvFR.layoutManager = LinearLayoutManager(activity)
        rvFR.adapter = storeAdapter
        storeAdapter.setEmptyView(defaultLayoutId, rvFR)
        storeAdapter.setOnItemClickListener { adapter, view, position ->
            if (dataList[position].isH5 == 1) {
                val intent = Intent(activity, DetailWebActivity::class.java)
                intent.putExtra("id", dataList[position].pid)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                intent.putExtra("url", dataList[position].url)
                intent.putExtra("type", "course")
                startActivity(intent)
            } else {
                val intent = Intent(activity, BidDetailActivity::class.java)
                intent.putExtra("id", dataList[position].pid)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                startActivity(intent)

            }

        }
    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        srlFr.setOnLoadMoreListener {
            // page already points past the last page fetched, because requestList increments it
            // after each success. For example, after the first load page is 2, so this sends "2".
            requestMap["page"] = page.toString()
            requestList()
        }
    }


    private fun requestList() {
        requestDialog.show()
        launch({
            val list = modelLoader.viewList(requestMap)
            // The list is cleared only once the response has arrived, so old rows stay visible
            // during a refresh. Page 1 replaces the contents and later pages append.
            if (page == 1) {
                dataList.clear()
            }
            if (list != null) {
                dataList.addAll(list)
            }
            storeAdapter.notifyDataSetChanged()
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
            // This runs only on success, so after a failure the next load-more asks for the same
            // page again.
            page++

        }, { e ->
            ToastUtils.showShort(e.msg)
            // The failure path also closes the dialog and stops both indicators, so neither
            // spinner is left running.
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })
    }

}
