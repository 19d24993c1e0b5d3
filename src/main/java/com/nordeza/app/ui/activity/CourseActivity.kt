/*
 * Shows a course list filtered by category tab and by the search text, paged through
 * pull-to-refresh and load-more. initView first loads the categories, builds one tab per category,
 * and only then attaches the tab listener and requests the first page. Every request goes through
 * requestCourseList, which reads the shared page, classId and search text into requestMap before
 * calling the loader. Page 1 replaces dataList and later pages append to it, so the adapter always
 * shows everything loaded so far.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.ClassifyBean
import com.nordeza.app.bean.CourseListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.CourseAdapter
import kotlinx.android.synthetic.main.activity_course.*

/**
 *  module name : 课程页面
 */
class CourseActivity : BaseActivity() {
    private val dataList: MutableList<CourseListBean> = ArrayList()
    private val adapter = CourseAdapter(R.layout.item_course, dataList)
    private val classifyList: MutableList<ClassifyBean> = ArrayList()
    private var page = 1
    // Holds the paging keys for every request, plus "title" and "class_id", which
    // requestCourseList adds or removes on each call.
    private var requestMap: MutableMap<String, String> = mutableMapOf()
    private var classId = ""
    private var title = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_course
    }

    override fun initView() {
        viewClick()
        initRv()
        initSrl()
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        launch({
            val data = modelLoader.courseClassList()
            if (data != null) {
                classifyList.addAll(data)
                // Tabs are added in the same order as classifyList, so a tab's position is also
                // its index in classifyList.
                for (classify in data) {

                    val newTab = newTabLayout.newTab()
                    newTab.text = classify.className
                    newTabLayout.addTab(newTab)
                }
                // With no categories, classId stays empty and the request omits "class_id".
                classId = if (data.isEmpty()) "" else data[0].id.toString()
                // The listener is attached only after the tabs exist, because TabLayout
                // auto-selects the first tab added. The first page is therefore requested once, on
                // the next line, and not also by the listener.
                initTabLayout()
                requestCourseList()
            }

        }, {
            ToastUtils.showShort(it.msg)
        })
    }

    private fun viewClick() {
        ivAcBtnBack.setOnClickListener { finish() }
        ivGoodsSearchBtn.setOnClickListener {
            page = 1
            requestMap["page"] = page.toString()
            requestCourseList()
        }
        etGoodsSearch.hint = "按课程知识名称关键字搜索"
        etGoodsSearch.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    page = 1
                    requestMap["page"] = page.toString()
                    requestCourseList()
                }
                else -> {
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
    }

    private fun initTabLayout() {
        newTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                nestedScrollView.scrollTo(0, 0)
                // Switching category scrolls back to the top and restarts at page 1 for the new
                // classId.
                classId = classifyList[tab.position].id!!.toString()
                page = 1
                requestMap["page"] = page.toString()
                requestCourseList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }

    private fun initRv() {
        rvNews.layoutManager = LinearLayoutManager(mContext)
        rvNews.adapter = adapter
        // This view shows while dataList is empty.
        adapter.setEmptyView(R.layout.layout_rv_default, rvNews)
        // Items with isH5 equal to 1 open the web detail screen with their url and type "course".
        // All others, including a null isH5, open the native detail screen.
        adapter.setOnItemClickListener { _, _, position ->
            if (dataList[position].isH5 != null && dataList[position].isH5 == 1) {
                val intent = Intent(this, DetailWebActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                intent.putExtra("url", dataList[position].url)
                intent.putExtra("type", "course")
                startActivity(intent)
            } else {
                val intent = Intent(this, CourseDetailActivity::class.java)
                intent.putExtra("id", dataList[position].id)
                intent.putExtra("title", dataList[position].title)
                intent.putExtra("img", dataList[position].img)
                startActivity(intent)
            }

        }
    }

    private fun initSrl() {
        srlNews.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestCourseList()
        }
        srlNews.setOnLoadMoreListener {
            // Load-more asks for the next page. If that request fails, the error branch steps page
            // back.
            page++
            requestMap["page"] = page.toString()
            requestCourseList()
        }
    }

    private fun requestCourseList() {
        // The dialog is shown only if it isn't already up, so back-to-back requests don't show it
        // twice.
        if (!requestDialog.isShowing) requestDialog.show()
        launch({
            // The search text and category are read when the request runs, so each refresh, tab
            // switch or load-more uses the current filters.
            title = etGoodsSearch.text.toString().trim()
            if (title.isNotEmpty()) requestMap["title"] = title
            else requestMap.remove("title")
            if (classId.isNotEmpty()) requestMap["class_id"] = classId
            else requestMap.remove("class_id")
            val data = modelLoader.courseList(requestMap)
            // Page 1 replaces the list and later pages append. For example, page 3 adds its rows
            // after those from pages 1 and 2.
            if (page == 1) dataList.clear()
            if (data != null) dataList.addAll(data)
            adapter.notifyDataSetChanged()
            // Both refresh and load-more are finished, whichever of them started the request.
            srlNews.finishRefresh()
            srlNews.finishLoadMore()
            requestDialog.dismiss()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            srlNews.finishRefresh()
            srlNews.finishLoadMore()
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })

    }
}
