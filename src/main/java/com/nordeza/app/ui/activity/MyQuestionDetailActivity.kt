/*
 * Shows one question with its answers, for the user who asked it. initView reads the question id
 * from the intent and sets up the list, pull-to-refresh and title buttons, then calls loadDetail.
 * loadDetail fills the header, images, video and resolved badge, and only then calls requestList,
 * which needs qaDetailBean already loaded. page and requestMap drive answer paging, and dataList
 * backs the adapter. Adopting an answer resets page to 1 and reloads the detail, which in turn
 * reloads the list.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.bean.Question
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.expansion.onClick
import com.nordeza.app.ui.adapter.AnswerAdapter
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ObjectFormatUtils
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil
import com.nordeza.app.widget.ConfirmDialog

class MyQuestionDetailActivity : BaseActivity() {

    /**
     * Created in initView; jupActivity dereferences it with !!, so image taps only work after
     * initView has run.
     */
    private var iwHelper: ImageWatcherHelper? = null
    /**
     * Stays null until loadDetail succeeds; the play and delete handlers check it before use.
     */
    var qaDetailBean: Question? = null //问答内容
    override fun getLayoutId(): Int {
        return R.layout.activity_my_qa_detail
    }

    /**
     * Stays -1 when the launching intent carries no "id" extra.
     */
    var questionId = -1 //问答id
    /**
     * The adapter holds this same list, so requestList changes it in place and then calls
     * notifyDataSetChanged.
     */
    private val dataList = ArrayList<AnswerListBean>()
    private val adapter by lazy {
        AnswerAdapter(R.layout.item_answer, dataList)
    }
    /**
     * Current answer page, starting at 1: refresh sets it to 1, load-more increments it, and a
     * failed load-more steps it back.
     */
    private var page = 1
    /**
     * Query for answerList. q_id and pageCount are set once in initView, and "page" is rewritten
     * before each refresh, load-more and adoption reload, so the first request carries no "page"
     * key.
     */
    private var requestMap = mutableMapOf<String, String>()
    /**
     * Compared with each answer's userId so the asker gets no adopt button on their own answers.
     */
    private var uid = -1
    private lateinit var activity: Activity
    override fun initView() {
        activity = this
        val tvTitleBar = findViewById<TextView>(R.id.tvTitleBar)
        tvTitleBar.text = "问答详情"
        questionId = intent.getIntExtra("id", -1)
        requestMap["q_id"] = questionId.toString() //问答id
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        val ivTitleBarBtnBack = findViewById<ImageView>(R.id.ivTitleBarBtnBack)
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
        initRv()
        initSrl()
        // The cast expects an Int stored under USER_ID; -1 is the default when none is stored.
        uid = SPUtils.getInstance().getValue("USER_ID", -1) as Int
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())

        loadDetail()

        val ivPlay = findViewById<ImageView>(R.id.ivPlay)
        ivPlay.onClick {
            if (qaDetailBean != null) {
                val intent = Intent(mContext, PlayerActivity::class.java)
                intent.putExtra("title", qaDetailBean!!.title)
                intent.putExtra("videoPath", qaDetailBean!!.video)
                startActivity(intent)
            }
        }

        val tvTitleBarBtnRight = findViewById<TextView>(R.id.tvTitleBarBtnRight)
        tvTitleBarBtnRight.onClick {
            // Delete runs only when isAdoption is exactly 0; null blocks it here.
            if (qaDetailBean != null && qaDetailBean!!.isAdoption != null && qaDetailBean!!.isAdoption == 0) { //未解决的时候，允许删除
                ConfirmDialog.Builder(mContext)
                    .setTitle("提示")
                    .setContent("确认删除当前数据吗？")
                    .setCancelText("取消")
                    .setConfirmText("删除")
                    .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            requestDialog.show()
                            val map = mutableMapOf<String, String>()
                            map["id"] = "$questionId"
                            // On success the screen closes; on failure the error message is shown
                            // and the screen stays open.
                            launch({
                                modelLoader.delQuestion(map)
                                requestDialog.dismiss()
                                finish()
                            }, { err ->
                                ToastUtils.showShort(err.msg)
                                requestDialog.dismiss()
                            })
                        }
                    })
                    .create().show()
            }
        }
    }

    private fun loadDetail() {
        requestDialog.show()
        launch({
            val map = mutableMapOf<String, String>()
            map["id"] = "$questionId"
            // Both the title-button handlers and requestList read this shared field after it is
            // assigned.
            qaDetailBean = modelLoader.qaDetails(map)
            if (qaDetailBean != null) {
                findViewById<TextView>(R.id.tvTitle).text = qaDetailBean!!.title

                val ivHeader = findViewById<CircleImageView>(R.id.ivHeader)
                GlideUtils.loadImage(mContext, qaDetailBean!!.header, ivHeader)
                findViewById<TextView>(R.id.tvNickName).text = qaDetailBean!!.nickname
                findViewById<TextView>(R.id.tvUserJf).text = qaDetailBean!!.userJf.toString()
                // The user reward count is shown only when it is above 0; userJf must be non-null
                // here.
                if (qaDetailBean!!.userJf!! > 0) {
                    findViewById<TextView>(R.id.tvUserJf).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvUserJf).visibility = View.GONE

                }
                findViewById<TextView>(R.id.tvAppJf).text = "平台奖励：" + qaDetailBean!!.appJf
                findViewById<TextView>(R.id.tvAnswerCount).text = ObjectFormatUtils.countFormatString(qaDetailBean!!.answerCount!!) + " 回答"
                // releaseTime is treated as seconds and scaled to milliseconds, so 1500 becomes 1
                // 500 000.
                findViewById<TextView>(R.id.tvAddTime).text = TimeUtils.millis2String(qaDetailBean!!.releaseTime!! * 1000)
                findViewById<TextView>(R.id.tvContent).text = Html.fromHtml(qaDetailBean!!.content)
                findViewById<TextView>(R.id.tvQaAnswerCount).text = "回答（" + ObjectFormatUtils.countFormatString(qaDetailBean!!.answerCount!!) + "）"

                if (qaDetailBean!!.img != null && qaDetailBean!!.img!!.isNotEmpty()) {
                    // img is a comma-separated list of image paths; "a.jpg,b.jpg" yields two
                    // thumbnails with indices 0 and 1.
                    val imgList = qaDetailBean!!.img!!.split(",")
                    findViewById<LinearLayout>(R.id.llImg).visibility = View.VISIBLE
                    // loadDetail runs again after an adoption, and clearing first stops the
                    // thumbnails from being added twice.
                    findViewById<LinearLayout>(R.id.llImg).removeAllViews()
                    for ((index, img) in imgList.withIndex()) {
                        val itemView = View.inflate(mContext, R.layout.item_img, null)
                        val ivImg = itemView.findViewById<ImageView>(R.id.ivImg)
                        GlideUtils.loadImage(mContext, img, ivImg)
                        ivImg.setOnClickListener {
                            // The tapped index is passed so the viewer opens on that image within
                            // the full list.
                            jupActivity(index, imgList)
                        }
                        findViewById<LinearLayout>(R.id.llImg).addView(itemView)
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llImg).visibility = View.GONE
                }

                if (qaDetailBean!!.video != null && qaDetailBean!!.video!!.isNotEmpty()) {
                    findViewById<FrameLayout>(R.id.flVideo).visibility = View.VISIBLE
                    val ivLiveBg = findViewById<ImageView>(R.id.ivLiveBg)
                    // The preview frame is taken at time offset 0.
                    GlideUtils.loadVideoScreenshot(mContext, qaDetailBean!!.video!!, ivLiveBg, 0L)
                } else {
                    findViewById<FrameLayout>(R.id.flVideo).visibility = View.GONE
                }
                val ivAdoption = findViewById<ImageView>(R.id.ivAdoption)
                // Any value other than 1, including null, counts as unresolved here: the badge is
                // hidden and the right title button reads delete. A resolved question shows the
                // badge and no button label.
                if (qaDetailBean!!.isAdoption != 1) {//未解决的时候，允许删除
                    ivAdoption.visibility = View.GONE
                    findViewById<TextView>(R.id.tvTitleBarBtnRight).text = "删除"
                } else {
                    ivAdoption.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTitleBarBtnRight).text = ""
                }
                // The list is requested only after the detail is set, because requestList reads
                // qaDetailBean.userId with !!.
                requestList()
            }
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    /**
     * 跳转大图
     */
    fun jupActivity(index: Int, imgList: List<String>) {
        // Each path is turned into a Uri in the same order, so index still points at the tapped
        // image; an empty list shows nothing.
        val imgs = ArrayList<Uri>()
        if (imgList.isNotEmpty()) {
            for (i in imgList.indices) {
                val mediaUriFromPath = UriUtil.getMediaUriFromPath(imgList[i])
                imgs.add(mediaUriFromPath)
            }
            iwHelper!!.show(imgs, index)
        }
    }

    /**
     * 初始化刷新view
     */
    private fun initSrl() {
        findViewById<SmartRefreshLayout>(R.id.srlNews).setOnRefreshListener {
            // Refresh goes back to page 1, and requestList then clears dataList before adding the
            // results.
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        findViewById<SmartRefreshLayout>(R.id.srlNews).setOnLoadMoreListener {
            // Load-more requests the next page, and its results are appended to what is already
            // shown.
            page++
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    /**
     * 初始化列表
     */
    private fun initRv() {
        findViewById<RecyclerView>(R.id.rvNews).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rvNews).adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, findViewById(R.id.rvNews))
        adapter.setOnItemClickListener { adapter, view, position ->

        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvBtnAdoption -> {
                    // position indexes dataList directly, since the adapter is backed by it; an
                    // answer id must be present.
                    val id = dataList[position].id
                    adoptionSave(id!!)
                }
                else -> {
                }
            }
        }
    }

    /**
     * 采纳回答
     */
    private fun adoptionSave(aid: Int) {
        requestDialog.show()
        launch({
            val map = mutableMapOf<String, String>()
            map["a_id"] = aid.toString()
            map["q_id"] = questionId.toString()
            modelLoader.adoptionAnswer(map)
            ToastUtils.showShort("已采纳")
            // Resetting to page 1 makes the reload triggered by loadDetail replace the list
            // instead of appending, so the adopt buttons are recomputed for the new state.
            page = 1
            requestMap["page"] = page.toString()
            loadDetail()
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    fun requestList() {
        // loadDetail may already be showing the dialog, so it is shown again only when hidden.
        if (!requestDialog.isShowing) {
            requestDialog.show()
        }
        launch({
            val list = modelLoader.answerList(requestMap)
            // Page 1 replaces the list; later pages append to it.
            if (page == 1) dataList.clear()
            list?.forEach {
                // An answer gets the adopt button only while the question is unresolved
                // (isAdoption 0) and the answer is not by the current user.
                if (qaDetailBean?.isAdoption != null && qaDetailBean?.isAdoption == 0) { //未解决的时候，允许采纳
                    if (it.userId != uid) { //不等于自己的，可以点击采纳
                        it.btnAdoption = true
                    }
                }
                // Every answer carries the asker's id so the adapter can compare against it; this
                // needs a loaded detail with a userId.
                it.qUserId = qaDetailBean!!.userId!! //提问的uid
                dataList.add(it)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both the refresh and load-more indicators are finished whichever one started the
            // request.
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            // The dialog and both indicators are closed on failure too, so the spinners do not
            // stay on screen.
            requestDialog.dismiss()
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishLoadMore()
        })
    }
}
