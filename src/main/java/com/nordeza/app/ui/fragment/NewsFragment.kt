/*
 * Shows a paged news list filtered by category tabs and a search box. Loading first fetches the
 * categories, adds one tab per category in classifyList order, makes the first category current
 * and loads its list, and only then attaches the tab listener. Every list load goes through
 * requestList, which sends the shared requestMap of page, pageCount, title and class_id. Page 1
 * replaces dataList and later pages append to it, while refresh, tab changes and searches all
 * restart at page 1.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.ClassifyBean
import com.nordeza.app.bean.NewsListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import com.nordeza.app.ui.adapter.NewsAdapter
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : BaseFragment() {

    // Tab position i maps to classifyList[i], because the tabs are added in this list's order.
    private val classifyList: MutableList<ClassifyBean> = mutableListOf()
    private val dataList: MutableList<NewsListBean> = mutableListOf()
    private val adapter by lazy { NewsAdapter(R.layout.item_news, dataList) }
    private var classId: Int = 0
    private var page: Int = 1
    private var isHot: Int = 1
    private var keywords: String = ""
    // Query sent with every list request; its entries persist between calls, so each caller
    // changes only what it needs.
    private var requestMap: MutableMap<String, String> = mutableMapOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun lazyLoad() {
        getNewsClass()
    }

    override fun initView() {
        viewClick()
        initRv()
        initSrl()
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    private fun initRv() {
        rvNews.layoutManager = LinearLayoutManager(activity)
        rvNews.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvNews)
        // The view count is raised only on the local item, and a null count stays null. Items
        // whose isH5 is not 1, null included, open the native detail page; the others open the web
        // page, which also gets the url and type "news".
        adapter.setOnItemClickListener { _, _, position ->
            dataList[position].viewCount = dataList[position].viewCount?.plus(1)
            if (dataList[position].isH5 != 1) {
                val intent = Intent(activity, NewsDetailActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                startActivity(intent)
            } else {
                val intent = Intent(activity, DetailWebActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                intent.putExtra("type", "news")
                intent.putExtra("url", dataList[position].url)
                startActivity(intent)
            }
        }
    }

    private fun viewClick() {
        llNewsBtnSearch.setOnClickListener {
            searchRequest()
        }

        etNewsSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchRequest()
            }
            // Returning false lets the IME's default handling of the action run as well.
            false
        }
    }

    /**
     * 发起搜索请求
     */
    fun searchRequest() {
        // requestList adds class_id back whenever classId > 0, so a search stays within the
        // current tab.
        requestMap.remove("class_id")
        requestMap.remove("is_hot")
        keywords = etNewsSearch.text.toString().trim()
        requestMap["title"] = keywords
        page = 1
        requestMap["page"] = page.toString()
        requestList()
    }

    private fun initSrl() {
        srlNews.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            // Refresh reloads page 1 with the current search text and tab.
            searchRequest()
        }
        srlNews.setOnLoadMoreListener {
            // Load more keeps title and class_id, so it goes on with the same query.
            page++
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    /**
     * 获取新闻分类
     */
    private fun getNewsClass() {
        requestDialog.show()
        launch({
            val list = modelLoader.getNewsClassify()
            if (list != null){
                classifyList.addAll(list)
                list.forEachIndexed { index, bean ->
                    newTabLayout.addTab(newTabLayout.newTab().setText(bean.className))
                }
                // The tabs are added before initTabLayout attaches the listener, so building them
                // fires no onTabSelected.
                classId = classifyList[0].id!!
                requestList()

                initTabLayout()
            } else {
                // With no categories returned, no tabs or list load and only the dialog closes.
                requestDialog.dismiss()
            }
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    private fun initTabLayout() {
        newTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                nestedScrollView.scrollTo(0, 0)
                // Changing tab keeps the search text and restarts at page 1 for the new category.
                classId = classifyList[tab!!.position].id!!
                searchRequest()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

    }

    /**
     * 搜索/获取新闻列表
     */
    private fun requestList() {
        // The dialog may already be open from getNewsClass.
        if (!requestDialog.isShowing) {
            requestDialog.show()
        }
        launch({
            if (classId > 0) {
                requestMap["class_id"] = classId.toString()
            }
            val list = modelLoader.searchNews(requestMap)

            // A null result on page 1 leaves the list empty, so the empty view shows.
            if (page == 1) {
                dataList.clear()
            }
            if (list != null){
                dataList.addAll(list)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both indicators are finished, whichever of them started the load.
            srlNews.finishRefresh()
            srlNews.finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            srlNews.finishRefresh()
            srlNews.finishLoadMore()
        })
    }

}
