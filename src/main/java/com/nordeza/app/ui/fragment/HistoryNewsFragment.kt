/*
 * Shows a paged list of History news records in a pull-to-refresh RecyclerView and opens a detail
 * screen when an item is tapped. lazyLoad issues the first request. Refresh resets the page to one
 * and load-more asks for the next page. Both go through requestList, which sends requestMap to
 * viewList. The page counter, requestMap and dataList are shared state: requestList clears the
 * list only for page one, appends each result, and advances page only on success.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import com.nordeza.app.ui.adapter.HistoryNewsAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.view.*

class HistoryNewsFragment ( private val defaultLayoutId: Int = R.layout.layout_rv_default) : BaseFragment() {

    private val dataList = mutableListOf<History>()

    // Built over dataList itself, so clearing or adding to that list is what the adapter displays
    // after notifyDataSetChanged.
    private val adapter by lazy {
        HistoryNewsAdapter(R.layout.item_news,dataList)
    }

    private var page = 1
    // Built once with page "1"; later changes to page reach the request only because the listeners
    // write "page" back into this map before each call.
    private var requestMap = mutableMapOf(
        "type" to "4",
        "pageCount" to YJJConfig.PAGE_COUNT.toString(),
        "page" to page.toString()
    )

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
            // Items not flagged as H5 open the native detail page, H5 items open the web page
            if(dataList[position].isH5!=1){
                startActivity(Intent(activity, NewsDetailActivity::class.java).apply {
                    putExtra("id",dataList[position].pid)
                    putExtra("title",dataList[position].title)
                    putExtra("img",dataList[position].img)
                })
            }else{
                startActivity(Intent(activity, DetailWebActivity::class.java).apply {
                    putExtra("id",dataList[position].pid)
                    putExtra("title",dataList[position].title)
                    putExtra("img",dataList[position].img)
                    putExtra("url",dataList[position].url)
                    putExtra("type","news")
                })
            }
        }
    }



    private fun initSrl() {
        view!!.srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }

        // No reset here: page already points one past the last loaded page, e.g. after the first
        // load page is 2, so "2" is sent.
        view!!.srlFr.setOnLoadMoreListener {
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun requestList(){
        getRequestDialog().show()
        launch ({
            val result = getModelLoader().viewList(requestMap)

            // Page one replaces the list, later pages append to it.
            if (page == 1){
                dataList.clear()
            }

            if (result != null){
                dataList.addAll(result)
            }

            adapter.notifyDataSetChanged()

            getRequestDialog().dismiss()
            // Both are finished whichever gesture started the request.
            view!!.srlFr.finishRefresh()
            view!!.srlFr.finishLoadMore()

            // Only on success; on failure page stays, so the next load-more repeats the same page.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            getRequestDialog().dismiss()
            view!!.srlFr.finishRefresh()
            view!!.srlFr.finishLoadMore()
        })
    }


}
