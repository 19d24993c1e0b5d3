/*
 * Shows the home screen's product list and opens a product's detail screen when a row or one of
 * its tags is tapped. initView sets up the RecyclerView and puts the paging values into
 * requestMap. requestList sends requestMap to modelLoader.indexProduct inside launch, puts the
 * result into dataList and refreshes the adapter. The adapter is built on that same dataList, so a
 * click position indexes straight into it.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.ProductList
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.ProductDetailActivity
import com.nordeza.app.ui.adapter.GoodsAdapter
import kotlinx.android.synthetic.main.layout_recyclerview.view.*

/**
 * 首页商品列表
 */
class HomeProductFragment : BaseFragment() {

    private val dataList: MutableList<ProductList> = mutableListOf()
    // Wraps the same dataList instance, so changing dataList and then calling notifyDataSetChanged
    // updates the rows.
    private val adapter: GoodsAdapter by lazy { GoodsAdapter(R.layout.item_search_product, dataList) }
    private var page: Int = 1
    private var isHot: Int = 1
    private var requestMap: MutableMap<String, String> = mutableMapOf()

    override fun getLayoutId() = R.layout.layout_recyclerview

    override fun lazyLoad() {
        requestList()
    }

    override fun initView() {
        initRv()
        requestMap["page"] = "1"
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    /**
     * 初始化列表
     */
    private fun initRv() {
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The list cannot scroll vertically on its own because canScrollVertically returns false.
        view!!.recyclerview.layoutManager = layoutManager
        view!!.recyclerview.adapter = adapter
        // This layout is shown whenever dataList is empty, including after a null result on page
        // 1.
        adapter.setEmptyView(R.layout.layout_rv_default, view!!.recyclerview)
        /**
         * item可点击事件
         */
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra("id", dataList[position].id)
            // Passing the whole ProductList requires it to be Serializable or Parcelable.
            intent.putExtra("data", dataList[position])
            startActivity(intent)
        }
        adapter.setTagClickListener1(object : GoodsAdapter.TagClickListener {
            override fun onClick(position: Int, tagPosition: Int, text: String) {
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("data", dataList[position])
                startActivity(intent)
            }
        })
    }

    /**
     * 请求
     */
    private fun requestList() {
        requestDialog.show()
        launch({
            // With the default isHot of 1, is_hot is left out of the request.
            if (isHot > 1)
                requestMap.put("is_hot", isHot.toString())
            val productData: List<ProductList>? = modelLoader.indexProduct(requestMap)
            // On page 1 the old rows are cleared first, so a reload replaces the list instead of
            // appending to it.
            if (page == 1) {
                dataList.clear()
            }
            if (productData != null) {
                dataList.addAll(productData)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
        }, {
            // The failure branch also dismisses the dialog so it does not stay on screen.
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }


}
