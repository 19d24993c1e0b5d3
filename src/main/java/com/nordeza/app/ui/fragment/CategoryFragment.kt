/*
 * Shows product categories in a two-column grid. The list is fetched through requestList when
 * lazyLoad runs. Tapping a category opens ProductListActivity with its classId. Searching from the
 * keyboard or the search button opens the same activity with keywords instead.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.ProductClassify
import com.nordeza.app.ui.activity.ProductListActivity
import com.nordeza.app.ui.adapter.ProductClassifyAdapter
import kotlinx.android.synthetic.main.fragment_category.*

/**
 * 商品分类
 */
class CategoryFragment:BaseFragment() {

    private val requestMap:MutableMap<String, String> = mutableMapOf()
    private val dataList:MutableList<ProductClassify> = mutableListOf()
    // The adapter is created lazily around dataList, so refilling that list and notifying the
    // adapter updates the grid.
    private val adapter:ProductClassifyAdapter by lazy {  ProductClassifyAdapter(R.layout.item_product_category, dataList) }

    override fun getLayoutId():Int {
        return R.layout.fragment_category
    }

    override fun initView() {
        viewClick()
        initRv()
        initSrl()
    }

    override fun lazyLoad() {
        requestList()
    }

    private fun initRv(){
        rvFm.layoutManager = GridLayoutManager(activity, 2)
        rvFm.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvFm)
        // The index i is used directly on dataList because the adapter displays that same list.
        adapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(activity, ProductListActivity::class.java)
            intent.putExtra("classId", dataList[i].id)
            startActivity(intent)
        }
    }


    private fun viewClick() {
        // Only the keyboard's search action is handled. Returning false lets the editor continue
        // its default handling.
        etInputCategorySearch.setOnEditorActionListener {_, i, _ ->
            when (i) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val search = etInputCategorySearch.text.toString()
                    // A query that is blank after trimming does not open the list, but the button
                    // below sends the text unchanged.
                    if (search.trim().isNotEmpty()) {
                        val intent = Intent(activity, ProductListActivity::class.java)
                        intent.putExtra("keywords", search)
                        startActivity(intent)
                    }
                }
            }
            false
        }

        ivBtnCategorySearch.setOnClickListener {
            val intent = Intent(activity, ProductListActivity::class.java)
            intent.putExtra("keywords", etInputCategorySearch.text.toString())
            startActivity(intent)
        }
    }

    private fun initSrl() {
        // Pull-to-refresh and load-more gestures are turned off, but both listeners still call
        // requestList.
        srlAril.setEnableRefresh(false)
        srlAril.setEnableLoadMore(false)
        srlAril.setOnRefreshListener {
            requestList()
        }
        srlAril.setOnLoadMoreListener {
            requestList()
        }
    }



    private fun requestList(){
        requestDialog.show()
        launch({
            // The same map is reused on every call, and pid is set again before each request.
            requestMap["pid"] = "0"
            val list = modelLoader.getProductsClassify(requestMap)
            dataList.clear()
            if (list != null) {
                dataList.addAll(list)
                adapter.notifyDataSetChanged()
            }
            // The success and error branches both close the dialog and end the refresh and
            // load-more states.
            requestDialog.dismiss()
            srlAril.finishRefresh()
            srlAril.finishLoadMore()
        }, {
            // Shows the error's message as a short toast.
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            srlAril.finishRefresh()
            srlAril.finishLoadMore()
        })
    }

}
