/*
 * Shows a paged, pull-to-refresh list of collected courses and lets the user open or uncollect
 * each one. requestList posts the shared requestMap, then either replaces or appends to dataList
 * depending on page, and advances page. Refresh, load-more and deleteCollect all set the map's
 * page entry before calling it. After a successful delete the list reloads from the first page,
 * and the host activity is asked through CollectCallbacks to update its count for type "3".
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
import com.nordeza.app.ui.activity.CourseDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.CollectCourseAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class CollectCourseFragment(private val defaultLayoutId : Int = R.layout.layout_rv_default) :BaseFragment() {
    private var mCallbacks :CollectCallbacks? =null
    private val dataList: MutableList<History> = mutableListOf()
    private val adapter by lazy { CollectCourseAdapter(R.layout.item_collect_course, dataList) }
    private var page = 1
    // The page entry is read only once, at construction, so every later change to page must be
    // copied into this map before requestList runs.
    private var requestMap = mutableMapOf<String, String>(
        "type" to "3",
        "page" to page.toString(),
        "pageCount" to YJJConfig.PAGE_COUNT.toString()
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
        // defaultLayoutId comes from the constructor and is shown while dataList is empty.
        adapter.setEmptyView(defaultLayoutId,rvFR)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.llRow->{
                    // An isH5 value of 1 opens the web detail screen with the url and a "course"
                    // type; any other value opens the native course detail with only id, title and
                    // image.
                    if(dataList[position].isH5==1) {
                        val intent =
                            Intent(
                                activity,
                                DetailWebActivity::class.java
                            )
                        intent.putExtra("id", dataList[position].pid)
                        intent.putExtra("title", dataList[position].title)
                        intent.putExtra("img", dataList[position].img)
                        intent.putExtra("url", dataList[position].url)
                        intent.putExtra("type", "course")
                        startActivity(intent)
                    }
                    else{
                        val intent = Intent(activity, CourseDetailActivity::class.java)
                        intent.putExtra("id", dataList[position].pid)
                        intent.putExtra("title", dataList[position].title)
                        intent.putExtra("img", dataList[position].img)
                        startActivity(intent)
                    }
                }

                R.id.tvCancel->{
                    // Rows without a pid cannot be uncollected, so a tap on them does nothing.
                    dataList[position].pid?.let { deleteCollect(it) }
                }
            }
        }
    }

    private fun deleteCollect(cid:Int) {
        getRequestDialog().show()
        launch({
            getModelLoader().delCollect(mutableMapOf<String,String>("id" to cid.toString(),"type" to "3"))
            // Resetting to page 1 makes requestList clear dataList, so the removed course
            // disappears instead of the fresh first page being appended to the old rows.
            page = 1
            requestMap["page"] = page.toString()
            requestList()
            ToastUtils.showShort("取消成功")
            mCallbacks!!.getCount("3")
        }, {
            ToastUtils.showShort(it.msg)
            getRequestDialog().dismiss()
        })
    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        srlFr.setOnLoadMoreListener {
            // page already holds the next page here, because each successful load increments it;
            // after the first load it is 2.
            requestMap["page"] = page.toString()
            requestList()
        }
    }
    private fun requestList() {
        getRequestDialog().show()
        launch({
            val list =getModelLoader().collectList(requestMap)
            // Page 1 replaces the list and later pages append to it; a null result leaves the list
            // cleared or unchanged.
            if (page == 1) {
                dataList.clear()
            }
            list?.let {
                dataList.addAll(it)
            }
            adapter.notifyDataSetChanged()
            getRequestDialog().dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
            // Only a successful load advances the page, so a failed load-more retries the same
            // page next time.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            getRequestDialog().dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })
    }

    override fun onAttach(context: Context) {
        // The host activity must implement CollectCallbacks, or this cast throws
        // ClassCastException.
        mCallbacks = this.activity as CollectCallbacks;
        super.onAttach(context)
    }

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    //定义接口
    interface CollectCallbacks {
        fun getCount(position: String)
    }
}
