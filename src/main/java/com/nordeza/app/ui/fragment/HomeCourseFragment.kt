/*
 * Shows a list of courses that does not scroll on its own and is filled by one request through
 * modelLoader.indexKnowledget when the base fragment calls lazyLoad. initView fills requestMap
 * with page and pageCount, and requestList sends whatever requestMap holds at that time. The
 * adapter is built over dataList itself, so clearing or adding to dataList and then notifying is
 * how rows change. A tap opens a native or a web detail screen, chosen by the row's isH5.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.CourseListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.CourseDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.adapter.CourseAdapter
import kotlinx.android.synthetic.main.layout_recyclerview.*

class HomeCourseFragment : BaseFragment() {
    private val dataList: MutableList<CourseListBean> = mutableListOf()
    // Because of lazy, the adapter is created on first use, and it holds this same dataList
    // instance.
    private val adapter: CourseAdapter by lazy { CourseAdapter(R.layout.item_course, dataList) }
    // page feeds the request parameter and decides whether old rows are cleared; nothing here
    // changes it, so each response replaces the list.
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
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
    }

    private fun initRv() {
        // canScrollVertically returns false, so this RecyclerView never scrolls vertically itself.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = adapter
        // The adapter shows this layout whenever dataList is empty, for example before the first
        // response arrives.
        adapter.setEmptyView(
            R.layout.layout_rv_default,
            recyclerview
        )
        // Only isH5 == 1 opens DetailWebActivity with the url and type "course" added; null or any
        // other value, such as 0 or 2, opens CourseDetailActivity with id, title and img.
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { baseAdapter, view, position ->
                if (dataList[position].isH5 == null || dataList[position].isH5 != 1) {
                    startActivity(
                        Intent(
                            activity,
                            CourseDetailActivity::class.java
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
                        putExtra("type", "course")
                    })
                }

            }
    }

    private fun requestList() {
        requestDialog.show()
        launch({
            // The first lambda handles success and the second handles failure, where the error's
            // msg is toasted.
            val list = modelLoader.indexKnowledget(requestMap)
            if (page == 1) {
                dataList.clear()
            }
            // A null list adds nothing, so on page 1 the cleared list stays empty and the empty
            // view appears.
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }
}
