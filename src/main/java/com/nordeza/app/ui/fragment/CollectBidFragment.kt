/*
 * Shows the user's collected bids (type "5") as a paged list with pull-to-refresh and load-more.
 * Tapping a row opens a web or native detail screen, and the cancel button removes the collection.
 * requestList fetches the page named in requestMap. It replaces the list on page 1 or appends
 * otherwise, and advances page only on success. The host activity must implement CollectCallbacks,
 * which is cast in onAttach and notified after each successful cancel.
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
import com.nordeza.app.ui.activity.BidDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.CollectBidAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class CollectBidFragment(private val defaultLayoutId: Int = R.layout.layout_rv_default):BaseFragment() {
    private val dataList = mutableListOf<History>()
    private val adapter by lazy {   CollectBidAdapter(R.layout.item_collect_course, dataList) }
    private var mCallbacks: CollectCallbacks? = null
    private var page=1
    // The "page" entry holds a string copy of page, so every path that changes page must rewrite
    // this entry before calling requestList.
    private var requestMap= mutableMapOf(Pair("type","5"), Pair("page","$page"), Pair("pageCount","${YJJConfig.PAGE_COUNT}"))


    override fun initView() {
        initRv()
        initSrl()
    }

    override fun lazyLoad() {
        requestList()
    }

    private fun initRv() {
        rvFR.layoutManager=LinearLayoutManager(activity)
        rvFR.adapter=adapter

        adapter.setEmptyView(defaultLayoutId,rvFR)

        adapter.setOnItemChildClickListener { adapter, view, i ->
            when(view.id){
                R.id.llRow -> {
                    // An isH5 value of 1 opens the web detail, passing the url and type "course".
                    // Any other value opens BidDetailActivity without a url.
                    if (dataList[i].isH5==1){
                        val intent = Intent(activity, DetailWebActivity::class.java)
                        intent.putExtra("id", dataList[i].pid)
                        intent.putExtra("title", dataList[i].title)
                        intent.putExtra("img", dataList[i].img)
                        intent.putExtra("url", dataList[i].url)
                        intent.putExtra("type", "course")
                        startActivity(intent)
                    }else{
                        val intent = Intent(activity, BidDetailActivity::class.java)
                        intent.putExtra("id", dataList[i].pid)
                        intent.putExtra("title", dataList[i].title)
                        intent.putExtra("img", dataList[i].img)
                        startActivity(intent)
                    }

                }
                R.id.tvCancel -> {
                    // Rows whose pid is null do nothing on cancel.
                    dataList[i].pid?.let { deleteCollect(it) }
                }
            }
        }
    }
    /**
     * 取消收藏
     */
    private fun deleteCollect(cid:Int) {
        getRequestDialog().show()

        launch({
            getModelLoader().delCollect(mutableMapOf(Pair("id",cid.toString()),Pair("type","5")))
            // After a successful delete, the list reloads from page 1 so the removed row
            // disappears. requestList then dismisses the dialog shown above.
            page=1
            requestMap["page"]= "$page"
            requestList()
            ToastUtils.showShort("取消成功")
           // The non-null assertion relies on onAttach having already set mCallbacks.
           mCallbacks!!.getCount("3")

        },{
            ToastUtils.showShort(it.msg)
            getRequestDialog().dismiss()
        })
    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            page=1
            requestMap["page"]= "$page"
            requestList()
        }


        // page already points past the last loaded page, because requestList increments it on
        // success. For example, after page 1 loads, page is 2, so load-more requests page 2.
        srlFr.setOnLoadMoreListener { requestMap["page"]= "$page"
            requestList() }
    }

    private fun requestList() {
        getRequestDialog().show()
        launch({
            val list = getModelLoader().collectList(requestMap)
            // Only a page-1 result replaces the list; later pages append to it.
            if (page==1) dataList.clear()
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            getRequestDialog().dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
            // page increments only after success, so a failed load-more retries the same page next
            // time.
            page++
        },{
            ToastUtils.showShort(it.msg)
            getRequestDialog().dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })
    }



    interface CollectCallbacks {
        fun getCount(position: String)
    }


    override fun onAttach(context: Context) {
        // The cast throws if the host activity does not implement CollectCallbacks.
        mCallbacks = activity as CollectCallbacks
        super.onAttach(context)
    }
    // This layout must contain rvFR and srlFr, which are accessed through synthetic view bindings.
    override fun getLayoutId()= R.layout.fragment_recyclerview


}
