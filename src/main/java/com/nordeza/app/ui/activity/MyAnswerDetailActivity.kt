/*
 * Shows one answer with a paged list of its comments. initView reads the answer id from the
 * intent, loads the answer details, fills the header views, and requests the first page of
 * comments only after that load succeeds. All comment requests share requestMap, page and sort:
 * refresh and the two sort tabs reset page to 1 and clear the no-more-data state, load-more
 * advances page, and requestList adds or drops the sort key before each call. A page-1 result
 * replaces dataList, later pages are appended, and a short page marks the end of the list.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.Answer
import com.nordeza.app.bean.AnswerCommentsListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.ui.adapter.AnswerCommentsAdapter
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.UriUtil
import kotlinx.android.synthetic.main.activity_my_answer_detail.*

class MyAnswerDetailActivity : BaseActivity() {

    private lateinit var activity: Activity
    // Stays null until the details request succeeds; the title click handler checks it before
    // using it.
    private var answerDetail: Answer? = null
    private var iwHelper: ImageWatcherHelper? = null
    // 0 is the default order and sends no sort key; 1 sends sort=1.
    private var sort = 0 //1回复时间
    private var id = -1
    // The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
    // called.
    private val dataList = mutableListOf<AnswerCommentsListBean>()
    private val answerAdapter by lazy {
        AnswerCommentsAdapter(
            R.layout.item_answer_comments,
            dataList
        )
    }
    private var page = 1
    // Parameters for the comment list only; each change to page or sort is written here before
    // requestList runs.
    private var requestMap = mutableMapOf<String, String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_answer_detail
    }

    override fun initView() {
        activity = this
        tvTitleBar.text = "回答详情"
        id = intent.getIntExtra("id", -1)
        // The id falls back to -1 when the intent has no "id" extra. The first list request
        // carries no "page" entry, because only refresh, load-more and the sort tabs set one.
        requestMap = mutableMapOf("a_id" to id.toString())
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
        iwHelper = ImageWatcherHelper.with(
            activity,
            GlideSimpleLoader()
        )
        initRv()
        initSrl()
        requestDialog.show()
        launch({
            // This is a separate map keyed "id" for the details call, so it does not change the
            // list parameters.
            val requestMap = mutableMapOf("id" to id.toString())
            answerDetail = modelLoader.answerDetails(requestMap)
            answerDetail?.let { detail ->
                tvTitle.text = detail.title
                // The adoption mark appears only when isAdoption is exactly 1; null or any other
                // value hides it.
                ivAdoption.visibility =
                    if (detail.isAdoption != null && detail.isAdoption!! == 1) View.VISIBLE else View.GONE
                tvContent.text = detail.content
                val img = detail.img
                if (img != null && img.isNotEmpty()) {
                    // An img value such as "a.jpg,b.jpg" becomes two paths, and the tapped
                    // position indexes into that list.
                    val imgList = img.split(",")
                    llImg.removeAllViews()
                    val rows = LinearUtil.displayColumns(mContext, 0, imgList, object : ImgClickListener {
                        override fun onClick(index: Int, position: Int, list: List<String>) {
                            jupActivity(position, list)
                        }
                    })
                    if (rows != null) {
                        rows.iterator().forEach {
                            llImg?.addView(it)
                        }
                    }
                    llImg.visibility = View.VISIBLE
                } else {
                    llImg.visibility = View.GONE
                }
                // With userJf 5 and appJf 3 this reads a total of 8, followed by the two parts.
                tvIntegral.text =
                    "共计获得${detail.userJf!! + detail.appJf!!}积分（提问者${detail.userJf}+平台${detail.appJf}）"
                // addTime is multiplied by 1000 because it is in seconds and millis2String takes
                // milliseconds.
                tvAddTime.text = "${TimeUtils.millis2String(detail.addTime!! * 1000)}  | "
                // Counts above 999 are capped: 1500 shows "999+", while 12 shows "12" here and
                // "评论（12）" below.
                tvCommentsCount.text =
                    if (detail.commentCount!! > 999) "999+" else detail.commentCount.toString()
                tvCommentsCount2.text =
                    if (detail.commentCount!! > 999) "评论（999+）" else "评论（${detail.commentCount}）"
                tvGoodsCount.text =
                    if (detail.zanCount!! > 999) "999+" else detail.zanCount.toString()
                tvIsAnonymity.visibility =
                    if (detail.isAnonymity != null && detail.isAnonymity!! == 1) View.VISIBLE else View.GONE
                tvIntegral.visibility =
                    if (detail.isAdoption != null && detail.isAdoption!! == 1) View.VISIBLE else View.GONE
                // Only isZan == 1 gets the filled icon and the highlight colour; null or any other
                // value gets the plain icon and grey text.
                if (detail.isZan == null || detail.isZan != 1) {
                    tvGoodsCount.setDrawableLeft(
                        R.mipmap.icon_good,
                        DensityUtil.dp2px(6f)
                    )
                    tvGoodsCount.setTextColor(resources.getColor(R.color.color808080, null))
                } else {
                    tvGoodsCount.setDrawableLeft(
                        R.mipmap.icon_gooded,
                        DensityUtil.dp2px(6f)
                    )
                    tvGoodsCount.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                }
            }
            // The comment list loads only after the details load succeeds, so a failed details
            // load never fetches comments.
            requestList()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
        //提问标题
        tvTitle.setOnClickListener {
            // Nothing opens until the details request has filled answerDetail.
            if (answerDetail == null) return@setOnClickListener
            startActivity(
                Intent(
                    this@MyAnswerDetailActivity,
                    QaDetailActivity::class.java
                ).apply {
                    putExtra("id", answerDetail!!.qId)
                    putExtra("title", answerDetail!!.title)
                    putExtra("img", answerDetail!!.img)
                })
        }
        //切换排序
        tvSortDefault.setOnClickListener {
            // Tapping the tab that is already active does nothing, so the current list is not
            // reloaded.
            if (sort == 0)
                return@setOnClickListener
            sort = 0
            tvSortDefault.setBackgroundResource(R.drawable.shape_ffffff_60dp)
            tvSortTime.setBackgroundColor(resources.getColor(R.color.transparent, null))
            // Going back to page 1 makes the next successful response replace the list instead of
            // appending to it.
            page = 1
            requestMap["page"] = page.toString()
            srlNews.resetNoMoreData()
            requestList()
        }
        tvSortTime.setOnClickListener {
            if (sort == 1)
                return@setOnClickListener
            sort = 1
            tvSortTime.setBackgroundResource(R.drawable.shape_ffffff_60dp)
            tvSortDefault.setBackgroundColor(resources.getColor(R.color.transparent, null))
            page = 1
            requestMap["page"] = page.toString()
            srlNews.resetNoMoreData()
            requestList()
        }
    }

    fun jupActivity(position: Int, list: List<String>?) {
        val uris: MutableList<Uri> = mutableListOf()
        // An empty list opens nothing; a null list throws at the !! operator.
        if (list!!.isNotEmpty()) {
            for (s in list) {
                // Each image path is turned into a Uri so the viewer can open it at the tapped
                // position.
                uris.add(UriUtil.getMediaUriFromPath(s))
            }
            iwHelper!!.show(uris, position)
        }
    }

    private fun initRv() {
        rvNews.layoutManager = LinearLayoutManager(activity)
        rvNews.adapter = answerAdapter
        // The placeholder layout appears whenever dataList is empty.
        answerAdapter.setEmptyView(
            R.layout.layout_rv_default,
            rvNews
        )
        answerAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

            }
        answerAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                when (view.id) {

                }
            }
    }

    private fun initSrl() {
        srlNews.setOnRefreshListener {
            // A pull to refresh starts over at page 1, and the no-more-data flag is cleared so
            // load-more works again.
            page = 1
            requestMap["page"] = page.toString()
            srlNews.resetNoMoreData()
            requestList()
        }
        srlNews.setOnLoadMoreListener {
            // page moves forward before the request; if the request fails, the error branch moves
            // it back.
            page++
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    fun requestList() {
        requestDialog.show()
        launch({
            // The sort key is removed for the default order, so switching back from time order
            // does not keep sending sort=1.
            if (sort > 0)
                requestMap["sort"] = sort.toString()
            else requestMap.remove("sort")
            val data = modelLoader.answerCommentList(requestMap)
            // The list is cleared only once the response arrives, so a failed refresh leaves the
            // old rows on screen.
            if (page == 1) {
                dataList.clear()
            }
            data?.let {
                dataList.addAll(data)
                // A page shorter than PAGE_COUNT is treated as the last page, and load-more stops.
                if (data.size < YJJConfig.PAGE_COUNT) {
                    srlNews.setNoMoreData(true)
                }
            }
            answerAdapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls run on success and on failure, so whichever gesture started the
            // request stops its indicator.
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
}
