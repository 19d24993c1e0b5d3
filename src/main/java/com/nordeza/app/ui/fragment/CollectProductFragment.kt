/*
 * Shows a paged list of collected products (request type "1") in a swipe-to-refresh RecyclerView
 * and lets the user open or remove each entry. `requestList` sends the shared `requestMap` to
 * `modelLoader.collectList` and adds the results to `dataList`, which the adapter displays. `page`
 * and the map's "page" entry are kept in step by hand. Refresh and deletion reload from page 1.
 * The host activity must implement `CollectCallbacks`.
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
import com.nordeza.app.ui.activity.ProductDetailActivity
import com.nordeza.app.ui.adapter.CollectProductAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class CollectProductFragment(private val defaultLayoutId: Int = R.layout.layout_rv_default) :
    BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_recyclerview

    // The next page to fetch. After the first successful load it is 2, so a load-more request asks
    // for page 2.
    private var page: Int = 1
    // Reused by every `requestList` call. Its "page" value is a string copy, so it must be
    // rewritten whenever `page` changes.
    private val requestMap =
        mutableMapOf(
            "type" to "1",
            "page" to page.toString(),
            "pageCount" to YJJConfig.PAGE_COUNT.toString()
        )
    private val dataList: MutableList<History> = mutableListOf()
    private val adapter: CollectProductAdapter by lazy {
        CollectProductAdapter(
            R.layout.item_collect_product,
            dataList
        )
    }

    override fun initView() {
        initRv()
        initSrl()
    }

    override fun lazyLoad() {
        requestList()
    }

    private fun initRv() {
        with(rvFR) {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@CollectProductFragment.adapter
        }
        // Shown in place of the list while `dataList` is empty.
        adapter.setEmptyView(
            defaultLayoutId,
            rvFR
        )
        // Click positions index directly into `dataList`, the same list the adapter displays.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.llRow -> {
                    val intent = Intent(activity, ProductDetailActivity::class.java)
                    intent.putExtra("id", dataList[position].pid)
                    intent.putExtra("title", dataList[position].title)
                    intent.putExtra("img", dataList[position].img)
                    startActivity(intent)
                }
                R.id.tvCancel -> {
                    // Rows with a null pid cannot be removed.
                    dataList[position].pid?.let { deleteCollect(it) }
                }
            }

        }
        adapter.setTagClickListener1(object : CollectProductAdapter.TagClickListener {
            override fun onClick(position: Int, tagPosition: Int, text: String?) {
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("id", dataList[position].pid)
                intent.putExtra("data", dataList[position])
                startActivity(intent)
            }
        })
    }

    private fun deleteCollect(cid: Int) {
        requestDialog.show()
        launch({
            val map = mutableMapOf(
                "id" to cid.toString(),
                "type" to "1"
            )
            modelLoader.delCollect(map)
            // After deleting, the list reloads from page 1 so the removed row disappears.
            // `requestList` closes the dialog opened here.
            page = 1
            requestMap["page"] = page.toString()
            requestList()
            ToastUtils.showShort("取消成功")
            // Tells the host to update the count for type "1". The `!!` throws if the host was
            // never set.
            mCallbacks!!.getCount("1")

        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        srlFr.setOnLoadMoreListener {
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun requestList() {
        requestDialog.show()
        launch({
            val list = modelLoader.collectList(requestMap)
            // Only a page-1 result replaces the list. Later pages are appended.
            if (page == 1) dataList.clear()
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
            // The page advances only on success, so a failed load-more retries the same page.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })
    }


    private var mCallbacks: CollectCallbacks? = null

    override fun onAttach(context: Context) {
        //Fragment 附加到 Activity 上，我们可以把宿主 Activity 强制转换为 Callbacks 接口。
        mCallbacks = activity as CollectCallbacks
        super.onAttach(context)
    }

    interface CollectCallbacks {
        fun getCount(position: String)
    }

}
