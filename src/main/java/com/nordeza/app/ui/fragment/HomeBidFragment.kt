/*
 * Loads a single page of bid entries through modelLoader.indexBid and shows them in a RecyclerView
 * that never scrolls vertically itself, leaving scrolling to its container. initView fills in the
 * page and pageCount parameters that the request sent from lazyLoad uses. page is never advanced
 * here, so every response replaces the list. A row tap opens a native detail screen or a web page,
 * depending on the row's isH5 flag.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.BidListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.BidDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.BidAdapter

class HomeBidFragment(): BaseFragment() {

    //数据源
    private val dataList: MutableList<BidListBean> = mutableListOf()
    //适配器
    private val adapter: BidAdapter by lazy { BidAdapter(R.layout.item_course, dataList) }
    //页码
    private var page = 1
    //请求参数
    private var requestMap: MutableMap<String, String> = mutableMapOf()

    override fun getLayoutId(): Int = R.layout.layout_recyclerview

    override fun lazyLoad() {
        requestList()
    }

    override fun initView() {
        initRv()
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    /*** rv初始化 */
    private fun initRv() {
        //是设置布局管理
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        //设置适配器
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        //设置 无数据显示的视图
        adapter.setEmptyView(R.layout.layout_rv_default, requireView().findViewById<RecyclerView>(R.id.recyclerview))

        adapter.setOnItemClickListener { adapter, view, position ->
          if(dataList[position].isH5 != 1){
              val intent = Intent(activity, BidDetailActivity::class.java)
              intent.putExtra("id", dataList[position].id)
              intent.putExtra("title", dataList[position].title)
              intent.putExtra("img", dataList[position].img)
              startActivity(intent)
          }else{
              // Only isH5 == 1 opens the web view, which also receives the row's url and type
              // "course".
              val intent = Intent(activity, DetailWebActivity::class.java)
              intent.putExtra("id", dataList[position].id)
              intent.putExtra("title", dataList[position].title)
              intent.putExtra("img", dataList[position].img)
              intent.putExtra("url", dataList[position].url)
              intent.putExtra("type", "course")
              startActivity(intent)
          }
        }
    }

    /*** 列表请求 */
    private fun requestList() {
        requestDialog.show()
        launch({
            val list =  modelLoader.indexBid(requestMap)
            // page stays 1 in this class, so the list is always cleared first. A null response
            // therefore leaves it empty and shows the empty view.
            if (page == 1) {
                dataList.clear()
            }
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()

        }, {
            // On failure the previously shown list is kept unchanged.
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()

        })
    }

}
