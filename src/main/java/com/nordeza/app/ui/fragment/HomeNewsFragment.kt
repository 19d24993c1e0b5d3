/*
 * Shows a list of news items that does not scroll on its own and is filled through
 * modelLoader.indexNews when the base fragment calls lazyLoad. initView fixes the "page" parameter
 * as the string "1", and requestList adds pageCount just before each call. The adapter is built
 * over dataList itself, so rows are changed by editing that list and notifying. A tap opens either
 * a native news screen or a web detail screen, depending on the row's isH5.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.NewsListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import com.nordeza.app.ui.adapter.NewsAdapter
import kotlinx.android.synthetic.main.layout_recyclerview.*

class HomeNewsFragment : BaseFragment() {
    private val dataList: MutableList<NewsListBean> = mutableListOf()
    // The lazy adapter wraps this same dataList, so it shows whatever the list holds at the time
    // of notifying.
    private val adapter: NewsAdapter by lazy { NewsAdapter(R.layout.item_news, dataList) }
    // page only decides whether dataList is cleared, because the request always sends the literal
    // "1" set in initView.
    private var page = 1
    private var requestMap = mutableMapOf<String, String>()
    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

    override fun lazyLoad() {
        requestList()
    }

    override fun initView() {
        initRv()
        requestMap["page"] = "1"

    }

    private fun initRv() {
        // Vertical scrolling is switched off for this RecyclerView itself.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = adapter
        // The adapter shows this layout while dataList holds no items.
        adapter.setEmptyView(
            R.layout.layout_rv_default,
            recyclerview
        )
        // isH5 == 1 opens DetailWebActivity with url and type "news" added; null or any other
        // value opens NewsDetailActivity with id, title and img.
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { baseAdapter, view, position ->
                if (dataList[position].isH5 == null || dataList[position].isH5 != 1) {
                    startActivity(
                        Intent(
                            activity,
                            NewsDetailActivity::class.java
                        ).apply {
                            putExtra("id", dataList[position].id)
                            putExtra("title", dataList[position].title)
                            putExtra("img", dataList[position].img)
                        })
                } else {
                    startActivity(Intent(activity, DetailWebActivity::class.java).apply {
                        putExtra("id", dataList[position].id)
                        putExtra("title", dataList[position].title)
                        putExtra("img", dataList[position].img)
                        putExtra("url", dataList[position].url)
                        putExtra("type", "news")
                    })
                }

            }
    }

    private fun requestList() {
        requestDialog.show()

        launch({
            // pageCount is written again on every request, so it always matches
            // YJJConfig.PAGE_COUNT.
            requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
            val list = modelLoader.indexNews(requestMap)
            if (page == 1) {
                dataList.clear()
            }
            // A null response adds nothing; after the page-1 clear, that leaves the empty view
            // showing.
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
        }, {
            // The dialog is dismissed on both the success path and the failure path.
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })

    }
}
