/*
 * Lists the user's own answers with pull-to-refresh and paged load-more, and shows the answer
 * total in the title. onStart refetches the count and resets to page 1 every time the screen
 * becomes visible, so returning from a detail screen reloads the list. requestList is the single
 * fetch path: it sends the shared requestMap, replaces dataList on page 1 or appends to it
 * otherwise, and advances page only on success. A row tap opens either the answer detail or the
 * parent question, depending on which child view was clicked.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.MyAnswerAdapter
import kotlinx.android.synthetic.main.activity_my_publish.*

class MyAnswerActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_publish
    }

    // The adapter is built on this same list, so it must be changed in place and followed by
    // notifyDataSetChanged.
    private val dataList = ArrayList<AnswerListBean>()
    private val adapter = MyAnswerAdapter(R.layout.item_my_answer, dataList)

    private var page = 1
    private val requestMap = mutableMapOf<String, String>()

    override fun initView() {
        tvTitleBar.text = "我的回答"

        viewClick()
        initRv()
        initSrl()
    }

    override fun onStart() {
        super.onStart()

        getAnswerCount()

        page = 1
        // The filter keys are rewritten on every start. The page key is set separately, inside
        // requestList.
        requestMap["is_user"] = "1"
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        requestList()
    }

    private fun getAnswerCount() {
        // Failures are ignored, and a null count leaves the title as plain text.
        launch({
            modelLoader.answerCount()?.apply {
                tvTitleBar.text = "我的回答（$this）"
            }
        }, {})
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener { finish() }
    }

    private fun initRv() {
        rvAsi.layoutManager = LinearLayoutManager(mContext)
        rvAsi.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvAsi)

        // position indexes dataList directly, which holds because the adapter reads the same list.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.llAnswerRow -> {
                    val intent = Intent(this@MyAnswerActivity, MyAnswerDetailActivity::class.java)
                    intent.putExtra("id", dataList[position].id)
                    startActivity(intent)
                }
                R.id.llQaRow -> {
                    val intent = Intent(this@MyAnswerActivity, QaDetailActivity::class.java)
                    intent.putExtra("id", dataList[position].qId)
                    intent.putExtra("title", dataList[position].title)
                    intent.putExtra("img", dataList[position].img)
                    startActivity(intent)
                }
            }
        }
    }

    private fun initSrl() {
        srlAsi.setOnRefreshListener {
            page = 1
            requestList()
        }

        srlAsi.setOnLoadMoreListener {
            requestList()
        }
    }

    private fun requestList() {
        requestMap["page"] = page.toString()
        requestDialog.show()
        launch({
            val list = modelLoader.answerList(requestMap)
            // Example: after pages 1 and 2 have loaded, page is 3. A refresh sets it to 1, clears
            // the list and loads, and page then becomes 2.
            if (page == 1) {
                dataList.clear()
            }
            list?.let {
                dataList.addAll(it)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            srlAsi.finishRefresh()
            srlAsi.finishLoadMore()
            // page advances even when the result is null, so the next load-more asks for the
            // following page.
            page++
        }, {
            // On failure, page is unchanged, so the next load-more requests the same page again.
            requestDialog.dismiss()
            srlAsi.finishRefresh()
            srlAsi.finishLoadMore()
            ToastUtils.showShort(it.msg)
        })
    }
}
