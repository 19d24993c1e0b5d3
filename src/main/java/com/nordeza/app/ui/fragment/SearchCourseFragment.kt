/*
 * Shows course search results in a pull-to-refresh, load-more list. searchRequest, refresh and
 * load-more each set the page and then call requestList. The page field and requestMap share
 * state: requestMap's "page" entry is rewritten from page before each request. Page 1 replaces the
 * list, while later pages are appended to it. A tap opens either a web detail screen or a native
 * course screen, depending on the item's isH5 flag.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.CourseListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.CourseDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.CourseAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.view.*

class SearchCourseFragment : BaseFragment() {

    override fun getLayoutId() =
        R.layout.fragment_recyclerview

    // Fetches nothing by itself, so the list keeps its empty view until a search, refresh or
    // load-more runs.
    override fun lazyLoad() {
    }

    private val dataList: MutableList<CourseListBean> = mutableListOf()
    private val adapter by lazy {
        CourseAdapter(R.layout.item_course, dataList)
    }

    private var page = 1
    private var requestMap: MutableMap<String, String> = mutableMapOf()

    override fun initView() {
        initRv()
        initSrl()
        // Only the paging entries are seeded here; "title" is added later by searchRequest, so a
        // refresh before any search sends no keyword.
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    private fun initRv() {
        view!!.rvFR.layoutManager = LinearLayoutManager(activity)
        view!!.rvFR.adapter = adapter
        adapter.setEmptyView(R.layout.layout_search_default, view!!.rvFR)
        // Only an isH5 of exactly 1 opens the web screen with the url; null or any other value,
        // such as 0, opens CourseDetailActivity without a url.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (dataList[position].isH5 != null && dataList[position].isH5 == 1) {
                val intent = Intent(activity, DetailWebActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                intent.putExtra("url", dataList[position].url)
                intent.putExtra("type", "course")
                startActivity(intent)
            } else {
                val intent = Intent(activity, CourseDetailActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                startActivity(intent)
            }
        }
    }

    // The keyword stays in requestMap, so later refreshes and load-mores repeat the same search.
    fun searchRequest(keyword:String){
        requestMap["title"] = keyword
        page = 1
        requestMap["page"] = page.toString()
        requestList()
    }

    private fun initSrl() {
        view!!.srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }

        view!!.srlFr.setOnLoadMoreListener {
            // For example, after page 2 has loaded, load-more asks for page 3 and appends its
            // items.
            page++
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun requestList() {
        if (!requestDialog.isShowing) {
            requestDialog.show()
        }
        launch(block = {
            val list = modelLoader.courseList(requestMap)
            if (page == 1) {
                dataList.clear()
            }
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            view!!.srlFr.finishRefresh()
            view!!.srlFr.finishLoadMore()
        }, error = { throwable ->
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(throwable.msg)
            requestDialog.dismiss()
            view!!.srlFr.finishRefresh()
            view!!.srlFr.finishLoadMore()
        })
    }

}
