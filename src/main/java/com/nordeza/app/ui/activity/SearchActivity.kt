/*
 * Runs searches and keeps a search history for them. The history is saved in preferences under
 * "HISTORY_SEARCH" as a JSON list with the oldest term first. In memory it is held newest first
 * and shown as chips. A search can start from the keyboard's search key, the search button or a
 * tapped chip. It first updates and saves the history, then asks the server for result counts,
 * puts those counts in the four tab titles and makes each of the four pages run the same keyword.
 * initView sets up the pager before any click can call search, which relies on mAdapterTopPager
 * and fragmentList.
 */
package com.nordeza.app.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.ui.adapter.AdapterTopPager
import com.nordeza.app.ui.fragment.SearchCourseFragment
import com.nordeza.app.ui.fragment.SearchNewsFragment
import com.nordeza.app.ui.fragment.SearchProductFragment
import com.nordeza.app.ui.fragment.SearchQaFragment
import com.nordeza.app.util.SPUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    // Newest term first. Every save writes it in the opposite order, oldest first.
    private val historyList = mutableListOf<String>()
    private val historyAdapter by lazy { FlowAdapter(R.layout.item_search_flowlayout, historyList) }
    lateinit var mAdapterTopPager: AdapterTopPager
    // The order of these pages must match tabList and the indices 0 to 3 that search casts and
    // retitles.
    private val fragmentList = ArrayList<Fragment>()


    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initView() {
        initFlowRv()
        initTabLayout()
        viewClick()
    }

    private fun initTabLayout() {
        val tabList = mutableListOf<String>("产品", "问答", "资讯", "课程")
        fragmentList.addAll(
            mutableListOf<BaseFragment>(
                SearchProductFragment(),
                SearchQaFragment(),
                SearchNewsFragment(),
                SearchCourseFragment()
            )
        )
        mAdapterTopPager = AdapterTopPager(supportFragmentManager, fragmentList, tabList)
        searchViewPager.adapter = mAdapterTopPager
        // Setting the limit to the page count keeps all four pages alive as the user swipes
        // between tabs.
        searchViewPager.offscreenPageLimit = fragmentList.size
        searchTabLayout.setupWithViewPager(searchViewPager)
    }


    private fun initFlowRv() {
        // An empty default means no saved history, so the list stays empty.
        val json = SPUtils.getInstance().getValue("HISTORY_SEARCH", "") as String
        if (json.isNotEmpty()) {
            val type = object : TypeToken<List<String>>() {}.type
            historyList.addAll(Gson().fromJson(json, type))
            historyList.reverse()
        }
        val manager = ChipsLayoutManager.newBuilder(mContext)
            .setScrollingEnabled(false)
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .withLastRow(true)
            .build()
        rvSearchFlowlayout.layoutManager = manager
        val itemDecoration = SpacingItemDecoration(
            ConvertUtils.dp2px(10f),
            ConvertUtils.dp2px(8f)
        )
        rvSearchFlowlayout.addItemDecoration(itemDecoration)
        rvSearchFlowlayout.adapter = historyAdapter
        historyAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivHistoryDelete -> {
                    // reversed() returns a new list, so historyList stays newest first after the
                    // save. For example, a display of [c, b, a] with b deleted becomes [c, a] and
                    // is saved as [a, c].
                    historyList.removeAt(position)
                    historyAdapter.notifyDataSetChanged()
                    SPUtils.getInstance().putValue("HISTORY_SEARCH", Gson().toJson(historyList.reversed()))
                }
                R.id.tvIsfFlowlayout -> {
                    if (llSearchOld.visibility == View.VISIBLE) {
                        llSearchOld.visibility = View.GONE
                    }
                    // The term is read before the later removeAt changes the positions.
                    val key = historyList[position]
                    etSearchContent.setText(key)
                    search(key)
                    // This moves the clicked term to the newest slot: remove it, switch to stored
                    // order (oldest first), append it at the end, save, and turn back to newest
                    // first for display.
                    historyList.removeAt(position)
                    historyList.reverse()
                    historyList.add(key)
                    SPUtils.getInstance().putValue("HISTORY_SEARCH", Gson().toJson(historyList))
                    historyList.reverse()
                    historyAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun viewClick() {
        ivSearchDeleteHistory.setOnClickListener {
            SPUtils.getInstance().remove("HISTORY_SEARCH")
            historyList.clear()
            historyAdapter.notifyDataSetChanged()
        }
        ivSearchBtnBack.setOnClickListener { finish() }
        //清除搜索内容
        ivBtnClean.setOnClickListener { etSearchContent.setText("") }
        //监听键盘搜索键
        etSearchContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchClick()
            }
            // Returning false leaves the action unconsumed.
            return@setOnEditorActionListener false
        }
        etSearchContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only text that is not blank after trimming shows the clean button, so a field of
                // spaces keeps it hidden.
                val text = s!!.trim()
                if (text.isNotEmpty()) {
                    ivBtnClean.visibility = View.VISIBLE
                } else {
                    ivBtnClean.visibility = View.GONE
                }
            }
        })
        //搜索
        tvSearchBtnSearch.setOnClickListener {
            searchClick()
        }
    }

    private fun searchClick() {
        val keyword = etSearchContent.text.toString().trim()
        // A blank keyword starts no search and leaves the history unchanged.
        if (keyword.isEmpty()) {
            ivBtnClean.visibility = View.GONE
            return
        }
        ivBtnClean.visibility = View.VISIBLE
        if (llSearchOld.visibility == View.VISIBLE) {
            llSearchOld.visibility = View.GONE
        }
        // Removes an existing copy of the keyword so that re-adding it moves it to the newest
        // slot. If the term appears more than once, only the last matching index is removed.
        if (historyList.size > 0) {
            var index: Int? = null
            historyList.forEachIndexed { i, s ->
                if (keyword == s) {
                    index = i
                }
            }
            if (index != null) {
                historyList.removeAt(index!!)
            }
        }
        // Removes one entry at index 9, the oldest slot in a ten-term list. For example, with ten
        // terms k0 to k9 (newest first), k9 is dropped and the new keyword brings the count back
        // to ten.
        if (historyList.size > 9) {
            historyList.removeAt(9)
        }
        // Saved history is kept oldest first with the newest term last, which is why initFlowRv
        // reverses it on load to show newest first; the list turns back to that after saving.
        historyList.reverse()
        // Appending to the oldest-first order makes the keyword the newest term.
        historyList.add(keyword)
        SPUtils.getInstance().putValue("HISTORY_SEARCH", Gson().toJson(historyList))
        historyList.reverse()
        historyAdapter.notifyDataSetChanged()
        search(keyword)
    }

    // Shows the dialog, then runs the count request through launch with a success block and a
    // failure block. Both blocks dismiss the dialog. If the returned bean is null, the titles and
    // pages are left as they were.
    private fun search(keyword: String) {
        requestDialog.show()
        launch(
            {
                val map = mutableMapOf<String, String>()
                map["keyword"] = keyword
                val bean = modelLoader.searchCount(map)
                if (bean != null) {
                    // Each title holds the count for the page at the same index in fragmentList.
                    mAdapterTopPager.setPageTitle(0, "产品（${bean.productCount}）")
                    mAdapterTopPager.setPageTitle(1, "问答（${bean.questionCount}）")
                    mAdapterTopPager.setPageTitle(2, "资讯（${bean.newsCount}）")
                    mAdapterTopPager.setPageTitle(3, "课程（${bean.knowCount}）")
                    (fragmentList[0] as SearchProductFragment).searchRequest(keyword)
                    (fragmentList[1] as SearchQaFragment).searchRequest(keyword)
                    (fragmentList[2] as SearchNewsFragment).searchRequest(keyword)
                    (fragmentList[3] as SearchCourseFragment).searchRequest(keyword)
                }
                requestDialog.dismiss()
            },
            {
                // On failure the message is shown as a toast and the pages are not asked to
                // search.
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            }
        )
    }

    // Binds each term to tvIsfFlowlayout. Clicks on that text and on ivHistoryDelete are routed to
    // the item-child listener set in initFlowRv, which tells the two views apart by id.
    private class FlowAdapter(layoutResId: Int, data: MutableList<String>?) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

        override fun convert(helper: BaseViewHolder?, item: String?) {
            // item is the plain history string, so the chip shows the term exactly as it was
            // saved.
            helper?.setText(R.id.tvIsfFlowlayout, item)
            helper?.addOnClickListener(R.id.tvIsfFlowlayout)
            helper?.addOnClickListener(R.id.ivHistoryDelete)
        }
    }
}
