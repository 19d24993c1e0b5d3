/*
 * Shows news search results in a list that holds only one page at a time. Each request, whether
 * from lazyLoad or searchRequest, sends requestMap. Because page stays 1 in this class, each
 * response replaces the whole list. A tap opens either a web detail screen or the native news
 * screen, depending on the item's isH5 flag.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.NewsListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import com.nordeza.app.ui.adapter.NewsAdapter
import kotlinx.android.synthetic.main.layout_recyclerview.view.*

class SearchNewsFragment : BaseFragment() {

    override fun getLayoutId() =
        R.layout.layout_recyclerview

    // Loads as soon as it is lazily shown, using whatever keyword requestMap holds, which is none
    // before the first search.
    override fun lazyLoad() {
        requestList()
    }

    private val dataList: MutableList<NewsListBean> = mutableListOf()
    private val adapter by lazy {
        NewsAdapter(R.layout.item_news, dataList)
    }

    private var page = 1
    private var requestMap: MutableMap<String, String> = mutableMapOf()

    override fun initView() {
        initRv()
        // Page is never raised in this class, so every request asks for page "1" with pageCount
        // items.
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    private fun initRv() {
        view!!.recyclerview.layoutManager = LinearLayoutManager(activity)
        view!!.recyclerview.adapter = adapter
        adapter.setEmptyView(R.layout.layout_search_default, view!!.recyclerview)
        // Only an isH5 of exactly 1 opens DetailWebActivity with the url and a "news" type; null
        // or any other value opens NewsDetailActivity.
        adapter.setOnItemClickListener { _, view, position ->
            if (dataList[position].isH5 != null && dataList[position].isH5 == 1) {
                val intent = Intent(activity, DetailWebActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                intent.putExtra("url", dataList[position].url)
                intent.putExtra("type", "news")
                startActivity(intent)
            } else {
                val intent = Intent(activity, NewsDetailActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                startActivity(intent)
            }
        }
    }

    fun searchRequest(keyword:String){
        // The keyword stays in requestMap, so a later lazyLoad repeats this search.
        requestMap["title"] = keyword
        page = 1
        requestMap["page"] = page.toString()
        requestList()
    }

    private fun requestList() {
        if (!requestDialog.isShowing) {
            requestDialog.show()
        }
        launch(block = {
            val list = modelLoader.searchNews(requestMap)
            if (page == 1) {
                dataList.clear()
            }
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
        }, error = { throwable ->
            ToastUtils.showShort(throwable.msg)
            requestDialog.dismiss()
        })
    }

}
