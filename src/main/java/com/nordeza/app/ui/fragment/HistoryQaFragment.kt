/*
 * Shows a paged list of History records of type 2 in a RecyclerView inside a SmartRefreshLayout,
 * fetched through modelLoader.viewList with the shared requestMap. The page counter and requestMap
 * work together: pull-down resets page to 1 and copies it into the map, load-more copies the
 * current page, and requestList clears the list only for page 1 and advances page after a
 * successful response. Taps on a row or its buttons open the Q&A detail or the video player with
 * that row's fields, and image taps open a full-screen viewer set up in initView.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.History
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.PlayerActivity
import com.nordeza.app.ui.activity.QaDetailActivity
import com.nordeza.app.ui.adapter.HistoryQaAdapter
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.UriUtil

/**
 * defaultLayoutId is the layout shown by the adapter when the list is empty.
 */
class HistoryQaFragment(private val defaultLayoutId:Int = R.layout.layout_rv_default) : BaseFragment() {

    /**
     * Stays null until initView runs; imgActivity dereferences it with !!, so image taps must come
     * after initView.
     */
    private var iwHelper: ImageWatcherHelper? = null

    //数据源
    private val dataList: MutableList<History> = mutableListOf()

    //适配器
    private val adapter: HistoryQaAdapter by lazy { HistoryQaAdapter(R.layout.item_history_qa, dataList) }
    //页码
    private var page = 1
    //请求参数
    private val requestMap: MutableMap<String, String> = mutableMapOf(
            Pair("type", "2"),
            Pair("pageCount", YJJConfig.PAGE_COUNT.toString()),
            Pair("page", page.toString())
    )

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    /**
     * initRv and initSrl both call requireView(), so this must run after the fragment's view
     * exists.
     */
    override fun initView() {
        //初始化图片点击后的浏览器
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        initRv()
        initSrl()
    }

    override fun lazyLoad() {
        // The first request sends the page value "1" that requestMap captured at construction.
        requestList()
    }

    /*** 列表请求 */
    private fun requestList() {
        requestDialog.show()
        launch({
            val list = modelLoader.viewList(requestMap)
            // Clearing only on page 1 makes a refresh replace the list while load-more appends to
            // it.
            if (page == 1) {
                dataList.clear()
            }
            // A null list adds nothing, but page is still advanced below.
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both spinners are finished whichever gesture started the request, and finishing an
            // idle one is harmless to the flow here.
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishLoadMore()
            // Example: the page 1 load succeeds and page becomes 2, so the next load-more sends
            // page=2 and then advances to 3.
            page++
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).finishLoadMore()
        })
    }


    /**下拉刷新和上拉加载*/
    private fun initSrl() {
        //设置下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).setOnRefreshListener {
            page = 1
            // The map holds a string copy of page, so it must be rewritten after page changes.
            requestMap["page"] = page.toString()
            requestList()
        }
        //设置上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.srlFr).setOnLoadMoreListener {
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    /*** rv初始化 */
    private fun initRv() {
        //是设置布局管理
        requireView().findViewById<RecyclerView>(R.id.rvFR).layoutManager = LinearLayoutManager(activity)
        //设置适配器
        requireView().findViewById<RecyclerView>(R.id.rvFR).adapter = adapter
        adapter.setEmptyView(defaultLayoutId,requireView().findViewById<RecyclerView>(R.id.rvFR))

        // Sends the row's pid as "id" together with its title and image to the detail screen.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, QaDetailActivity::class.java)
            intent.putExtra("id", dataList[position].pid)
            intent.putExtra("title", dataList[position].title)
            intent.putExtra("img", dataList[position].img)
            startActivity(intent)
        }

        /*** item中控件的点击事件 */
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                //跳转到问答详情
                R.id.llRow -> {
                    // Same extras as a whole-row tap, so llRow behaves like tapping the row.
                    val intent = Intent(activity, QaDetailActivity::class.java)
                    intent.putExtra("id", dataList[position].pid)
                    intent.putExtra("title", dataList[position].title)
                    intent.putExtra("img", dataList[position].img)
                    startActivity(intent)
                }
                //跳转到视频播放
                R.id.btnQaListVideoPlay -> {
                    videoActivity(position)
                }
                else -> {

                }
            }
        }

        /*** 图片浏览 */
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                // imgPosition is the index of the tapped image within list; the row position is
                // not used.
                imgActivity(imgPosition, list)
            }
        })
    }

    /*** 点击图片放大 */
    private fun imgActivity(position: Int, list: List<String>) {
        val imageUris = ArrayList<Uri>()
        if (list.isNotEmpty()) {
            for (s in list) {
                // Paths are converted in order, so imgPosition still points at the tapped image in
                // imageUris.
                imageUris.add(UriUtil.getMediaUriFromPath(s))
            }
            position.let {
                iwHelper!!.show(imageUris, it)
            }
        }
    }


    /*** 跳转到视频播放界面 */
    private fun videoActivity(position: Int) {
        // Rows with a null or empty video do nothing when the play button is tapped.
        if (!dataList[position].video.isNullOrEmpty()) {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra("title", dataList[position].title)
            intent.putExtra("videoPath", dataList[position].video)
            startActivity(intent)
        }
    }
}
