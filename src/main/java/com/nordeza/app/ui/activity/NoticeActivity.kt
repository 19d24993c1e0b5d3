/*
 * Shows a screen with an image banner above a paged, pull-to-refresh list of notices. Setup
 * fetches the banner first and then the first page of notices. Both results land in lists that
 * their adapters also hold. The shared page counter and request map control which page
 * `requestList` asks for and whether it replaces or extends the list. Tapping a notice opens its
 * detail screen. Tapping a banner routes by its type, and types 3 and 4 first fetch details before
 * choosing how to open it.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.BannerBean
import com.nordeza.app.bean.NoticeListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.ImageAdapter
import com.nordeza.app.ui.adapter.NoticeAdapter
import com.nordeza.app.util.AdvUtils
import com.nordeza.app.util.SPUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : BaseActivity() {
    // The same list object is handed to the adapter, so changing it and then calling
    // `notifyDataSetChanged` is what updates the rows.
    private val dataList = mutableListOf<NoticeListBean>()
    private val adapter by lazy {
        NoticeAdapter(R.layout.item_notice, dataList)
    }

    // Kept so that `bannerClick` can turn the tapped position back into its `BannerBean`. It is
    // filled in the same order as the banner's data.
    private var bannerList = mutableListOf<BannerBean>()
    private val bannerAdapter by lazy {
        ImageAdapter(bannerList)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice
    }

    // A 1-based page number. Refresh resets it to 1, load-more adds one, and a failed load-more
    // takes one back.
    private var page = 1
    // The query sent to `searchNotice`. The "page" entry must be rewritten whenever `page`
    // changes, or the old page is requested again.
    private var requestMap = mutableMapOf<String, String>()
    lateinit var activity: Activity

    override fun initView() {
        activity = this
        tvTitleBar.text = "公告"
        ivTitleBarBtnBack.setOnClickListener { finish() }
        initRv()
        initSrl()

        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()

        // Shown once here; `requestList` only shows it again if it is not already showing.
        requestDialog.show()
        launch({
            val map = mutableMapOf("class_id" to "1")
            val list = modelLoader.getBanner(map)
            list?.let {
                bannerList.addAll(it)
                (banner as Banner<BannerBean, ImageAdapter>).setDatas(it)
            }
            // The list loads after the banner, so the same dialog covers both; if the banner
            // call fails, the list is still requested.
            requestList()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            // The error path dismisses the dialog first, so `requestList` shows it again for the
            // list load.
            requestList()
        })
    }

    private fun initRv() {
        rvNews.layoutManager = LinearLayoutManager(this)
        rvNews.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvNews)
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, NoticeDetailActivity::class.java)
            // The position indexes `dataList` directly, which holds because the adapter is backed
            // by that same list.
            intent.putExtra("id", dataList[position].id)
            intent.putExtra("title", dataList[position].title)
            intent.putExtra("img", "")
            startActivity(intent)
        }

        (banner as Banner<BannerBean, ImageAdapter>).setAdapter(bannerAdapter)
        banner.setIndicator(RectangleIndicator(activity))
        banner.addBannerLifecycleObserver(this);//添加生命周期观察者
        bannerAdapter.setOnBannerListener { data, position ->
            bannerClick(position)
        }
    }

    private fun initSrl() {
        srlNews.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        srlNews.setOnLoadMoreListener {
            page++
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun bannerClick(position: Int) {
        val bannerBean = bannerList[position]
        // The banner's url string is sent as the "id" of the course or news item to look up.
        val map = mutableMapOf("id" to bannerBean.url.toString())

        // Type 3 looks up a course and type 4 looks up a news item. If the result has `isH5 == 1`,
        // its url is opened through `AdvUtils.toUrl`; otherwise the banner goes to `advIntent`,
        // which every other type uses directly. A null lookup result opens nothing, but the dialog
        // is still dismissed.
        when (bannerBean.type) {
            3 -> {
                requestDialogBg.show()
                launch({
                    val course = modelLoader.courseDetails(map)
                    //    is_h5-是否是H5 1是 0 不是
                    if (course != null) {
                        if (course.isH5 == 1) {
                            AdvUtils.toUrl(activity, course.url!!, "course", bannerBean.title!!, bannerBean.img!!, bannerBean.url!!.toInt())
                        } else {
                            AdvUtils.advIntent(activity, bannerBean)
                        }
                    }
                    requestDialogBg.dismiss()
                }, {
                    requestDialogBg.dismiss()
                })
            }
            4 -> {
                requestDialogBg.show()
                launch({
                    val newsDetails = modelLoader.newsDetails(map)
                    if (newsDetails != null) {
                        if (newsDetails.isH5 == 1) {
                            AdvUtils.toUrl(activity, newsDetails.url!!, "news", bannerBean.title!!, bannerBean.img!!, bannerBean.url!!.toInt())
                        } else {
                            AdvUtils.advIntent(activity, bannerBean)
                        }
                    }
                    requestDialogBg.dismiss()
                }, {
                    requestDialogBg.dismiss()
                })
            }
            else -> AdvUtils.advIntent(activity, bannerBean)
        }
    }

    private fun requestList() {
        if (!requestDialog.isShowing) requestDialog.show()
        launch({
            val list = modelLoader.searchNotice(requestMap)
            // Page 1 replaces the list, for the first load and for refresh. Later pages append, so
            // page 2's ten items follow page 1's ten, giving twenty rows.
            if (page == 1) dataList.clear()
            list?.let { dataList.addAll(it) }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls run whichever gesture started the load, so neither the refresh nor
            // the load-more indicator is left spinning.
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

    private fun placardRead() {
        // An empty stored token means no login. In that case the login screen is opened with
        // request code 2 instead of marking anything read.
        val token: String = SPUtils.getInstance().getValue("TOKEN", "") as String
        if (token.isEmpty()) {
            startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
        } else {
            loadData()
        }
    }

    private fun loadData() {
        requestDialog.show()
        launch({
            val list = mutableListOf<Int?>()
            // Collects the ids of notices not marked read (any `isRead` other than 1), for example
            // ids 5 and 7 become "5,7". Only the loaded pages in `dataList` are considered.
            dataList.forEach { if (it.isRead != 1) list.add(it.id) }
            if (list.size == 0) {
                ToastUtils.showShort("全部已读")
            } else {
                val map = mutableMapOf("ids" to list.joinToString(",") { it.toString() })
                modelLoader.noticeRead(map)
            }
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }
}
