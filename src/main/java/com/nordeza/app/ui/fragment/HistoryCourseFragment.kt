/*
 * Lists History records requested with type "3", page by page, in a RecyclerView. Pull-to-refresh
 * restarts at page 1 and load-more fetches the page after the last one loaded. The page field,
 * requestMap and dataList are shared between the listeners and requestList, and the adapter reads
 * dataList in place. A tap sends rows with isH5 equal to 1 to the web detail screen, with their
 * url and type "course". Other rows go to the course detail screen.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.CourseDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.HistoryCourseAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class HistoryCourseFragment(private val defaultLayoutId: Int = R.layout.layout_rv_default) : BaseFragment() {
    private val dataList = mutableListOf<History>()
    private val storeAdapter: HistoryCourseAdapter by lazy {
        // The adapter wraps dataList itself rather than a copy, which is why each change is
        // followed by notifyDataSetChanged.
        HistoryCourseAdapter(R.layout.item_course, dataList)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_recyclerview
    }

    private var page = 1
    // Built once with page still at 1. Only the "page" entry changes later, and "type" and
    // "pageCount" stay fixed.
    private var requestMap = mutableMapOf(
            "type" to "3",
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
        // The layout given to the constructor is shown when dataList is empty.
        storeAdapter.setEmptyView(defaultLayoutId, rvFR)
        storeAdapter.setOnItemClickListener { adapter, view, position ->
            if(dataList[position].isH5 == 1 ){
                val intent = Intent(activity, DetailWebActivity::class.java)
                intent.putExtra("id", dataList[position].pid)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img",  dataList[position].img)
                intent.putExtra("url", dataList[position].url)
                intent.putExtra("type", "course")
                startActivity(intent)

            }else {
                // The native screen gets only id, title and img, with no url or type extra.
                val intent = Intent(activity, CourseDetailActivity::class.java)
                intent.putExtra("id", dataList[position].pid)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                startActivity(intent)
            }
        }
    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            // Resetting to 1 makes requestList clear the old rows when the response arrives.
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        srlFr.setOnLoadMoreListener {
            // The page value was set by the last successful request. For example, after pages 1
            // and 2 have loaded, page is 3 and "3" is sent.
            requestMap["page"] = page.toString()
            requestList()
        }
    }


    private fun requestList() {
        requestDialog.show()
        launch({
            val list = modelLoader.viewList(requestMap)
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
            // The counter moves forward only when a response is handled. A failed load-more can
            // therefore be retried with the same page number.
            page++

        }, { e ->
            ToastUtils.showShort(e.msg)
            // Both refresh and load-more finish calls are made whichever action started the
            // request.
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })
    }

}
