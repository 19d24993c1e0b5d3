/*
 * Shows the user's collected entries of type "2" as a paged list with pull-to-refresh and
 * load-more. Each load sends requestMap to modelLoader.collectList, adds the result to dataList,
 * which the adapter renders, and advances page on success. Refresh and deletion reset page to 1,
 * so the next response replaces the list instead of extending it. Item clicks open a player, a
 * detail screen or an image viewer, and a successful deletion is reported to the host activity
 * through CollectCallbacks.
 */
package com.nordeza.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.PlayerActivity
import com.nordeza.app.ui.activity.QaDetailActivity
import com.nordeza.app.ui.adapter.CollectQaAdapter
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.UriUtil
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class CollectQaFragment constructor(private val defaultLayoutId: Int = R.layout.layout_rv_default) : BaseFragment() {
    /**图片浏览器**/
    private var iwHelper: ImageWatcherHelper? = null

    // Set in onAttach from the host activity and told through getCount("2") after each successful
    // deletion.
    private var mCallbacks: CollectCallbacks? = null

    /**默认加载第一页**/
    private var page = 1

    /**默认加载15篇文章**/
    private val requestMap = mutableMapOf("type" to "2", "page" to page.toString(), "pageCount" to YJJConfig.PAGE_COUNT.toString())

    // The adapter holds this same list instance, so changes made here appear after
    // notifyDataSetChanged.
    private val dataList = mutableListOf<History>()

    private val adapter: CollectQaAdapter by lazy { CollectQaAdapter(R.layout.item_collect_qa, dataList) }

    interface CollectCallbacks {
        fun getCount(position: String)
    }

    override fun getLayoutId() = R.layout.fragment_recyclerview

    override fun initView() {
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        initRv()
        initSrl()
    }

    // The first load sends the page value "1" that was placed in requestMap when the fragment was
    // constructed.
    override fun lazyLoad() {
        requestList()
    }

    private fun requestList() {
        requestDialog.show()
        launch( {
            val list = modelLoader.collectList(requestMap)
            // A first-page response replaces the old items, and any later page is appended.
            if (page == 1) {
                dataList.clear()
            }
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
            // Page advances only on success, so a failed load-more retries the same page. For
            // example, after the first load page is 2, the next load-more sends "2", and page
            // becomes 3 only if that request succeeds.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            srlFr.finishRefresh()
            srlFr.finishLoadMore()
        })

    }

    override fun onAttach(context: Context) {
        // The host activity must implement CollectCallbacks, otherwise this cast throws
        // ClassCastException.
        mCallbacks = activity as CollectCallbacks
        super.onAttach(context)
    }

    private fun initSrl() {
        srlFr.setOnRefreshListener {
            page = 1
            // requestMap stores a string copy of page, so it has to be rewritten before every
            // request.
            requestMap["page"] = page.toString()
            requestList()
        }
        srlFr.setOnLoadMoreListener {
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun initRv() {
        rvFR.layoutManager = LinearLayoutManager(activity)
        rvFR.adapter = adapter
        adapter.setEmptyView(defaultLayoutId, rvFR)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.imgItem -> videoActivity(position)
                // Cancel is ignored for items that have no pid.
                R.id.tvCancel -> dataList[position].pid?.let { deleteCollect(it) }
                R.id.llRow -> startActivity(Intent(activity, QaDetailActivity::class.java).apply {
                    putExtra("id", dataList[position].pid)
                    putExtra("title", dataList[position].title)
                    putExtra("img", dataList[position].img)
                })

            }
        }
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                imgActivity(imgPosition, list)
            }
        })
    }

    private fun imgActivity(imgPosition: Int, list: List<String>) {
        val uriList = mutableListOf<Uri>()
        // An empty list opens nothing, and iwHelper is created in initView, which must run first.
        if (list.isNotEmpty()) {
            list.forEach { uriList.add(UriUtil.getMediaUriFromPath(it)) }
            iwHelper!!.show(uriList, imgPosition)
        }
    }

    private fun videoActivity(position: Int) {
        // Items without a video path do not open the player.
        if (dataList[position].video.isNullOrEmpty()) return
        startActivity(Intent(context, PlayerActivity::class.java).apply {
            putExtra("title", dataList[position].title)
            putExtra("videoPath", dataList[position].video)
        })
    }

    private fun deleteCollect(cid: Int) {
        requestDialog.show()
        launch({
            val map = mutableMapOf("id" to cid.toString(), "type" to "2")
            modelLoader.delCollect(map)
            // Reloads from the first page so the removed item disappears, and requestList
            // dismisses the dialog when it finishes.
            page = 1
            requestMap["page"] = page.toString()
            requestList()
            ToastUtils.showShort("取消成功")
            mCallbacks!!.getCount("2")
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }
}
