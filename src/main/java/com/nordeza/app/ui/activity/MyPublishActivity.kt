/*
 * Shows a paged, pull-to-refresh list of questions requested with is_user set to 1, with a count
 * in the title bar, a button that opens AddQuestionActivity, and per-row open and delete actions.
 * onStart reloads the count and the first page each time the screen becomes visible. requestList,
 * refresh, load-more and delete all share page, dataList and requestMap. A deletion is confirmed
 * in a dialog, then the count and first page are fetched again.
 */
package com.nordeza.app.ui.activity

import android.app.Dialog
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.QuestionAdapter
import com.nordeza.app.widget.ConfirmDialog

class MyPublishActivity : BaseActivity() {
    private var status: Int = 0
    val dataList = mutableListOf<QuestionListBean>()
    private val adapter = QuestionAdapter(R.layout.item_my_publish, dataList)
    /**
     * Next page number to request; starts at 1 and only advances after a successful load.
     */
    var page = 1
    /**
     * Reused for every list request; each call overwrites the same three keys.
     */
    private val requestMap = mutableMapOf<String, String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_my_publish
    }

    override fun initView() {
        this.status = intent.getIntExtra("status", 0)
        val tvTitleBar = findViewById<TextView>(R.id.tvTitleBar)
        tvTitleBar!!.text = "我的发布"
        val tvTitleBarBtnRight = findViewById<TextView>(R.id.tvTitleBarBtnRight)
        tvTitleBarBtnRight!!.text = "我要发布"
        findViewById<TextView>(R.id.tvTitleBarBtnRight).setTextColor(
            resources.getColor(
                R.color.colorPrimaryDark,
                null
            )
        )
        viewClick()
        initRv()
        initSrl()
    }

    /**
     * Runs on every return to this screen, such as after adding a question or leaving a detail
     * page, so the list restarts from page 1.
     */
    override fun onStart() {
        super.onStart()
        getQuestionCount()
        page = 1
        requestList()
    }

    fun getQuestionCount() {
        launch({
            var questionCount = getModelLoader()
                .questionCount()
            // The title gets the count only when the loader returns one; the empty error handler
            // leaves the title as set in initView.
            if (null != questionCount) {
                findViewById<TextView>(R.id.tvTitleBar)!!.text =
                    "我的发布（${questionCount.toInt()}）"
            }
        }, {

        })
    }

    private fun viewClick() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTitleBarBtnRight).setOnClickListener {
            this.startActivity(Intent(this.mContext, AddQuestionActivity::class.java))
        }
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rvAsi)!!.layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rvAsi)!!.adapter = adapter
        adapter.setEmptyView(
            R.layout.layout_rv_default, findViewById<RecyclerView>(R.id.rvAsi)
        )
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.llRow -> {
                    val intent = Intent(mContext, MyQuestionDetailActivity::class.java)
                    // position indexes dataList directly, which works because the adapter was
                    // built on this same list.
                    intent.putExtra("id", dataList[position].id)
                    startActivity(intent)
                }
                R.id.tvImsDelete -> {
                    ConfirmDialog.Builder(mContext).setTitle("提示")
                        .setContent("确认删除当前数据吗？")
                        .setCancelText("取消").setConfirmText("删除")
                        .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onClick(dialog: Dialog) {
                                dialog.dismiss()
                                requestDialog.show()
                                val map: MutableMap<String, String> =
                                    mutableMapOf("id" to dataList.get(position).id.toString())
                                launch({
                                    getModelLoader()
                                        .delQuestion(map)
                                    // Reload the count and the first page so the list no longer
                                    // shows the deleted row.
                                    requestDialog.dismiss()
                                    getQuestionCount()
                                    page = 1
                                    requestList()
                                }, {
                                    ToastUtils.showShort(it.msg)
                                    requestDialog.dismiss()
                                })
                            }
                        }).create().show()
                }
            }
        }
    }

    private fun initSrl() {
        findViewById<SmartRefreshLayout>(R.id.srlAsi)!!.setOnRefreshListener {
            page = 1
            requestList()
        }
        // Load-more keeps the current page. After page 1 loads, page is 2, so the next load-more
        // requests page 2.
        findViewById<SmartRefreshLayout>(R.id.srlAsi)!!.setOnLoadMoreListener {
            requestList()
        }
    }

    fun requestList() {
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        requestMap["is_user"] = "1"
        requestDialog.show()
        launch({
            var data = getModelLoader()
                .qaList(requestMap)
            // Page 1 replaces the list's contents, while later pages are appended.
            if (page == 1) {
                dataList.clear()
            }
            data?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls run, so whichever indicator started the request is stopped.
            findViewById<SmartRefreshLayout>(R.id.srlAsi)!!.finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlAsi)!!.finishLoadMore()
            // Runs only on success. A failed load-more leaves page unchanged, so the next attempt
            // asks for the same page.
            page++
        }, {
            requestDialog.dismiss()
            // Indicators must be stopped on failure too, or the refresh or load-more spinner would
            // stay visible.
            findViewById<SmartRefreshLayout>(R.id.srlAsi)!!.finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlAsi)!!.finishLoadMore()
            ToastUtils.showShort(it.msg)
        })
    }

}
