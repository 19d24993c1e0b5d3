/*
 * Shows the member's messages as a paged list with pull-to-refresh and load-more, and opens a
 * detail screen or an image viewer on taps. Each onStart and each refresh sets page to 1 and calls
 * requestData. requestData sends page and pageCount to modelLoader, clears dataList when page is
 * 1, appends the results and advances page on success. dataList is shared by reference with the
 * adapter, so its changes appear only after notifyDataSetChanged.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.MemberMessageBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.MessageAdapter
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.UriUtil

class MyMessageActivity : BaseActivity() {

    private var iwHelper: ImageWatcherHelper? = null

    /**
     * Backing list handed to the adapter; requestData changes it in place rather than replacing
     * it.
     */
    private val dataList = ArrayList<MemberMessageBean>()
    private val adapter = MessageAdapter(R.layout.item_message_center, dataList)
    /**
     * Next page to request. It starts at 1 and is incremented only after a successful load, so a
     * failed load retries the same page.
     */
    private var page = 1
    private val requestMap: MutableMap<String, String> = mutableMapOf()

    override fun initView() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitleBar).text = "留言"
        findViewById<TextView>(R.id.tvTitleBarBtnRight).text = "我要留言"

        iwHelper = ImageWatcherHelper.with(this, GlideSimpleLoader())


        initRv()
        initSrl()

        findViewById<TextView>(R.id.tvTitleBarBtnRight).setOnClickListener {
            startActivity(Intent(mContext, MessageActivity::class.java))
        }
    }

    /**
     * Reloads from page 1 each time the screen becomes visible, such as on return from
     * MessageActivity.
     */
    override fun onStart() {
        super.onStart()
        page = 1
        requestData()
    }

    private fun initRv() {
        val rvAmc = findViewById<RecyclerView>(R.id.rvAmc)
        rvAmc.layoutManager = LinearLayoutManager(mContext)
        rvAmc.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvAmc)
        adapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(mContext, MessageDetailActivity::class.java)
            intent.putExtra("title", "留言")
            // addTime is treated as seconds and multiplied into milliseconds; a null addTime
            // throws here.
            intent.putExtra("time", TimeUtils.millis2String(dataList[i].addTime!! * 1000))
            intent.putExtra("body", dataList[i].content)
            startActivity(intent)
        }
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                jupActivity(imgPosition, list)
            }
        })
    }

    /**
     * Converts each image path to a Uri and opens the viewer at position; an empty list shows
     * nothing and a null list throws.
     */
    fun jupActivity(position: Int, list: List<String>?) {
        val uris: MutableList<Uri> = mutableListOf()
        if (list!!.isNotEmpty()) {
            list.forEach {
                val uri: Uri = UriUtil.getMediaUriFromPath(it)
                uris.add(uri)
            }
            iwHelper!!.show(uris, position)
        }
    }

    private fun initSrl() {
        val srlAmc = findViewById<SmartRefreshLayout>(R.id.srlAmc)
        srlAmc.setOnRefreshListener {
            page = 1
            requestData()
        }
        // Load-more keeps the current page, so the next page is appended.
        srlAmc.setOnLoadMoreListener { requestData() }

    }

    private fun requestData() {
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        requestDialog.show()
        launch({
            val list: List<MemberMessageBean>? = modelLoader.memberMessageIndex(requestMap)

            // Page 1 replaces the list and later pages append; for example, after two successful
            // loads page is 3.
            if (page == 1) this@MyMessageActivity.dataList.clear()
            list?.let { this@MyMessageActivity.dataList.addAll(it) }
            adapter.notifyDataSetChanged()

            findViewById<SmartRefreshLayout>(R.id.srlAmc).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.srlAmc).finishRefresh()
            requestDialog.dismiss()
            page++
        }, {
            findViewById<SmartRefreshLayout>(R.id.srlAmc).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.srlAmc).finishRefresh()
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })

    }

    override fun getLayoutId() = R.layout.activity_message_center
}
