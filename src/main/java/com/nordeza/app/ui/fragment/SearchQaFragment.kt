/*
 * Shows question search results as a paged list. searchRequest or a pull gesture sets the page in
 * requestMap, and requestList sends the map to modelLoader.qaList. The reply replaces dataList on
 * page 1 or is appended on later pages, and then the adapter redraws. Tapping a row opens
 * QaDetailActivity for that question.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.QaDetailActivity
import com.nordeza.app.ui.adapter.QaAdapter

class SearchQaFragment : BaseFragment() {

    private val dataList = mutableListOf<QuestionListBean>()

    private val adapter by lazy {
        QaAdapter(
            R.layout.item_qa,
            dataList
        )
    }

    private var page = 1
    /**
     * Entries persist between requests, so the title keyword set by searchRequest stays in effect
     * for refreshes and load-mores.
     */
    private var requestMap = mutableMapOf<String, String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recyclerview
    }

    override fun initView() {
        initRv()
        initSrl()
        //首次默认
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rvFR).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvFR).adapter = adapter
        adapter.setEmptyView(
            R.layout.layout_search_default,
            requireView().findViewById<RecyclerView>(R.id.rvFR)
        )
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            val intent =
                Intent(
                    activity,
                    QaDetailActivity::class.java
                )
            // The detail screen gets id, title and img as separate extras rather than the whole
            // item.
            intent.putExtra("id", dataList[position].id)
            intent.putExtra("title", dataList[position].title)
            intent.putExtra("img", dataList[position].img)
            startActivity(intent)
        }
    }

    fun searchRequest(keyword:String){
        // The keyword is sent under "title", replacing any earlier search.
        requestMap["title"] = keyword
        page = 1
        requestMap["page"] = page.toString()
        requestList()
    }

    private fun initSrl() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).setOnLoadMoreListener {
            // If this load fails, the error lambda below steps page back, for example from 4 to 3,
            // so the next load-more asks for 4 again.
            page += 1
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun requestList() {
        if (!requestDialog.isShowing) requestDialog.show()
        launch({
            val list = modelLoader.qaList(requestMap)
            // Page 1 results replace dataList and later pages are appended; a null reply adds
            // nothing.
            if (page == 1) {
                dataList.clear()
            }
            if (list != null) {
                dataList.addAll(list)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            // Both the refresh and load-more indicators are finished on failure too, so neither
            // spinner is left running.
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishLoadMore()
        })
    }

    /**
     * Nothing loads here; the list first fills through searchRequest or a pull gesture.
     */
    override fun lazyLoad() {

    }
}
