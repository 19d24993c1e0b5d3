/*
 * Shows product search results as a paged list. searchRequest or a pull gesture sets the page in
 * requestMap, and requestList sends the whole map to modelLoader.productList. The reply replaces
 * dataList on page 1, or is appended to it on later pages, and then the adapter is refreshed. page
 * and requestMap are shared by every caller, so a stored keyword stays in effect for later
 * refreshes and load-mores.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.ProductList
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.ProductDetailActivity
import com.nordeza.app.ui.adapter.GoodsAdapter

class SearchProductFragment : BaseFragment() {

    /**
     * The adapter is built on this same list, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private val dataList = mutableListOf<ProductList>()

    private val adapter by lazy {
        GoodsAdapter(
            R.layout.item_search_product,
            dataList
        )
    }

    private var page = 1
    private var requestMap = mutableMapOf<String, Any>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recyclerview
    }

    override fun initView() {
        initRv()
        initSrl()
        //首次默认
        requestMap["page"] = page.toString()
        // These defaults are written after the listeners are attached, which works because the
        // listeners read the map only once a gesture fires.
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rvFR).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvFR).adapter = adapter
        // The search placeholder layout shows while dataList is empty, such as before the first
        // search or when page 1 comes back empty.
        adapter.setEmptyView(
            R.layout.layout_search_default,
            requireView().findViewById<RecyclerView>(R.id.rvFR)
        )
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            val intent =
                Intent(
                    context,
                    ProductDetailActivity::class.java
                )
            intent.putExtra("id", dataList[position].id)
            intent.putExtra("data", dataList[position])
            startActivity(intent)
        }
        adapter.setTagClickListener1(object : GoodsAdapter.TagClickListener {
            // Tag taps ignore tagPosition and text and open the same detail screen as a row tap.
            override fun onClick(position: Int, tagPosition: Int, text: String) {
                val intent =
                    Intent(
                        context,
                        ProductDetailActivity::class.java
                    )
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("data", dataList[position])
                startActivity(intent)
            }

        })
    }

    fun searchRequest(keyword:String){
        requestMap["name"] = keyword
        // A new keyword restarts at page 1, so requestList clears the previous results.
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
            // With page at 2, load-more asks for "3" and the reply is appended.
            page += 1
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun requestList() {
        if (!requestDialog.isShowing) requestDialog.show()
        launch({
            val list = modelLoader.productList(requestMap)
            // Only page 1 clears, so a refresh or a new search replaces the list while later pages
            // add to it; a null reply leaves the list as it is.
            if (page == 1) {
                dataList.clear()
            }
            if (list != null) {
                dataList.addAll(list)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls run whichever gesture started the request.
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishLoadMore()
        })
    }

    /**
     * Nothing loads here; the list first fills when searchRequest or a pull gesture calls
     * requestList.
     */
    override fun lazyLoad() {

    }
}
