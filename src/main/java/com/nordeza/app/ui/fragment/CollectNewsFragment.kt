/*
 * Shows the user's collected items of type "4" as a paged list in a RecyclerView, with
 * pull-to-refresh and load-more. requestList sends requestMap to modelLoader.collectList, replaces
 * dataList on page 1 or appends to it on later pages, then advances page. Tapping a row opens a
 * web or native detail screen, and tapping cancel deletes the item, reloads from page 1 and
 * notifies the host activity through CollectCallbacks. The host activity must implement
 * CollectCallbacks, because onAttach casts it.
 */
package com.nordeza.app.ui.fragment

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import com.nordeza.app.ui.adapter.CollectNewsAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class CollectNewsFragment(private val defaultLayoutId: Int = R.layout.layout_rv_default) : BaseFragment() {

    private var mCallbacks: CollectCallbacks? = null

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    private val dataList: MutableList<History> = mutableListOf()
    private val adapter: CollectNewsAdapter by lazy { CollectNewsAdapter(R.layout.item_collect_news, dataList) }
    // Holds the next page to fetch, for example 2 right after page 1 has loaded.
    private var page = 1
    // The "page" entry is a string copy taken at creation, so every path that changes page must
    // rewrite it before calling requestList.
    private var requestMap = mutableMapOf(
        "type" to "4",
        "page" to "$page",
        "pageCount" to "${YJJConfig.PAGE_COUNT}"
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
        rvFR.adapter = adapter
        // Shown in place of the rows whenever dataList is empty.
        adapter.setEmptyView(defaultLayoutId, rvFR)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.llRow -> {
                    // items flagged isH5 == 1 open in the web detail page
                    if (dataList[position].isH5 == 1) {
                        val intent = Intent(activity, DetailWebActivity::class.java)
                        intent.putExtra("id", dataList[position].pid)
                        intent.putExtra("title", dataList[position].title)
                        intent.putExtra("img", dataList[position].img)
                        intent.putExtra("url", dataList[position].url)
                        intent.putExtra("type", "news")
                        startActivity(intent)
                    } else {
                        val intent = Intent(activity, NewsDetailActivity::class.java)
                        intent.putExtra("id", dataList[position].pid)
                        intent.putExtra("title", dataList[position].title)
                        intent.putExtra("img", dataList[position].img)
                        startActivity(intent)
                    }
                }
                R.id.tvCancel -> {
                    // An item whose pid is null cannot be cancelled, and the tap does nothing.
                    dataList[position].pid?.let { deleteCollect(it) }
                }
            }
        }

    }

    private fun deleteCollect(cid: Int) {
        requestDialog.show()
        launch({
            val map = mutableMapOf(
                "id" to cid.toString(),
                "type" to "4"
            )
            modelLoader.delCollect(map)
            // Going back to page 1 makes requestList clear and refill the list, so the removed
            // item disappears.
            page = 1
            requestMap["page"] = "$page"
            requestList()
            ToastUtils.showShort("取消成功")
            // Passes "4" to the host so it can update its count, and throws if mCallbacks was
            // never set.
            mCallbacks!!.getCount("4")
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })

    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = "$page"
            requestList()
        }
        srlFr.setOnLoadMoreListener {
            // page already points to the next page because requestList advances it on success, and
            // a failed load leaves it unchanged, so the retry asks for the same page.
            requestMap["page"] = "$page"
            requestList()
        }
    }

    private fun requestList() {
        requestDialog.show()
        launch({
            val list = modelLoader.collectList(requestMap)
            // Page 1 replaces the whole list, and any other page is appended.
            if (page == 1) {
                dataList.clear()
            }
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
            // Runs only on success, so for example a good load of page 3 sets page to 4.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })

    }

    interface CollectCallbacks {
        fun getCount(position: String)
    }

    override fun onAttach(context: Context) {
        // Throws ClassCastException if the host activity does not implement CollectCallbacks.
        mCallbacks = activity as CollectCallbacks
        super.onAttach(context)
    }

}
