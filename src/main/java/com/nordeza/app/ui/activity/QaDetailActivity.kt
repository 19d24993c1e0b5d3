/*
 * Shows one question and its answers, using the question id passed in the launching intent. The
 * user can like or collect the question, like answers, adopt an answer, and open images, the video
 * or an answer's detail. onStart re-reads the stored login token and user id, then calls
 * loadDetail. loadDetail fills the header views and the local counters, resets page to 1 and calls
 * requestList, which reads qaDetailBean to tag each answer and to decide which answers get an
 * adoption button. After each successful call, the question like and collect handlers update their
 * flags, counters and views locally. Answer likes and adoption reload data from the server
 * instead.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.bean.Question
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.expansion.onClick
import com.nordeza.app.expansion.setDrawableTop
import com.nordeza.app.ui.adapter.AnswerAdapter
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.ObjectFormatUtils
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil

/**
 * Relies on BaseActivity for getLayoutId and initView, mContext, requestDialog, modelLoader and
 * launch. launch takes a success block and a failure block whose argument carries msg.
 */
class QaDetailActivity : BaseActivity() {

    /**
     * Set to this in initView, then used as the context for the image viewer helper and the list's
     * layout manager.
     */
    private lateinit var activity: Activity
    /**
     * Refreshed on every onStart from whether the stored TOKEN is non-empty. Only the answer
     * button reads it; the like and collect handlers read the token again at tap time.
     */
    private var isLogin: Boolean = false

    /**
     * Created in initView. jupActivity unwraps it with !!, so initView must run before any image
     * tap.
     */
    private var iwHelper: ImageWatcherHelper? = null
    /**
     * Question like state, where 1 means liked. loadDetail seeds it from the server, and each
     * successful like or unlike tap flips it.
     */
    private var isZan: Int = 0
    private var zanCount: Int = 0
    /**
     * Question collect state, where 1 means collected. It is seeded by loadDetail and flipped by
     * the collect handler after a successful request.
     */
    private var isCollect: Int = 0
    private var collectCount: Int = 0
    /**
     * Null until loadDetail gets a response. The play and answer buttons check it first, while
     * requestList unwraps it with !!.
     */
    private var qaDetailBean: Question? = null

    /**
     * Runs each time the screen comes back to the foreground, for example after LoginActivity or
     * AnswerActivity. The login state, the user id, the question and the first answer page are all
     * reloaded then.
     */
    override fun onStart() {
        super.onStart()
        isLogin = SPUtils.getInstance().getValue("TOKEN", "").toString().isNotEmpty()
        uid=SPUtils.getInstance().getValue("USER_ID", -1) as Int
        loadDetail()
    }

    /**
     * Question id from the intent, -1 when the extra is missing. It is sent as q_id, id or pid in
     * every request this screen makes.
     */
    private var id= -1
    /**
     * The same list instance is handed to the adapter, so clearing or appending followed by
     * notifyDataSetChanged updates the RecyclerView. Click positions index straight into it.
     */
    private val dataList = mutableListOf<AnswerListBean>()
    private val adapter: AnswerAdapter by lazy {
        AnswerAdapter(R.layout.item_answer, dataList)
    }

    /**
     * 1-based page of the answer list. requestList copies it into requestMap just before each
     * request.
     */
    private var page = 1
    private var requestMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Logged-in user id read in onStart, -1 when absent. requestList compares it with the question
     * owner and with each answer's author.
     */
    private var uid: Int=-1

    override fun getLayoutId() = R.layout.activity_qa_detail

    override fun initView() {
        activity = this
        findViewById<TextView>(R.id.tvTitleBar).text = "问答详情"

        // Read before requestMap is filled, so q_id holds the real question id rather than the -1
        // default.
        id= intent.getIntExtra("id", -1)

        // These entries persist across calls. requestList only overwrites "page".
        requestMap.put("q_id", "$id")
        // requestList also uses PAGE_COUNT as its last-page test: a response with fewer rows than
        // this ends load-more.
        requestMap.put("pageCount", YJJConfig.PAGE_COUNT.toString())

        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        initRv()
        initSrl()
        // The helper must exist before any image tap, because jupActivity uses it from both the
        // question images and the answer images.
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())

        // Opens PlayerActivity with the question title and video path. Taps before the detail has
        // loaded do nothing.
        findViewById<ImageView>(R.id.ivPlay).onClick {
            if (qaDetailBean != null) {
                val intent = Intent(mContext, PlayerActivity::class.java)
                intent.putExtra("title", qaDetailBean!!.title)
                intent.putExtra("videoPath", qaDetailBean!!.video)
                startActivity(intent)
            }
        }
        //收藏与取消
        findViewById<TextView>(R.id.tvCollectNumber).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The token is read at tap time. When it is empty, LoginActivity opens with
                // request code 2 and nothing else happens.
                val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    // The branch follows isCollect: 1 removes the collection, anything else adds
                    // it. On success the icon, color, count and flag all switch together; on
                    // failure only a toast appears and local state is unchanged.
                    if (isCollect == 1) {
                        //取消收藏
                        requestDialog.show()
                        launch({
                            val map = mutableMapOf(
                                "type" to "2",
                                "id" to "$id"
                            )
                            // The remove request sends type 2 with the question id under "id",
                            // while the add request below sends it under "pid".
                            modelLoader.delCollect(map)
                            ToastUtils.showShort("已取消")
                            findViewById<TextView>(R.id.tvCollectNumber).setDrawableTop(
                                R.mipmap.icon_collect_2,
                                DensityUtil.dp2px(1f)
                            )
                            findViewById<TextView>(R.id.tvCollectNumber).setTextColor(
                                resources.getColor(
                                    R.color.color_999999,
                                    null
                                )
                            )
                            // The count is adjusted locally rather than re-read, so with
                            // collectCount 5 and isCollect 1 a successful removal shows 4 and sets
                            // isCollect to 0.
                            collectCount--
                            findViewById<TextView>(R.id.tvCollectNumber).text =
                                ObjectFormatUtils.countFormatString(
                                    collectCount
                                )
                            isCollect = 0
                            requestDialog.dismiss()
                        }, {
                            ToastUtils.showShort(it.msg)
                            requestDialog.dismiss()
                        })
                    } else {
                        //加入收藏

                        requestDialog.show()
                        launch({
                            val map = mutableMapOf(
                                "type" to "2",
                                "pid" to "$id"
                            )
                            // Marks the question as collected with type 2. The view changes below
                            // run only if this call returns without failing.
                            modelLoader.addCollect(map)
                            ToastUtils.showShort("已收藏")
                            findViewById<TextView>(R.id.tvCollectNumber).setDrawableTop(
                                R.mipmap.icon_collected_2,
                                DensityUtil.dp2px(1f)
                            )
                            findViewById<TextView>(R.id.tvCollectNumber).setTextColor(
                                resources.getColor(
                                    R.color.colorFF8D1A,
                                    null
                                )
                            )
                            // With collectCount 0, a successful add shows 1. isCollect becomes 1,
                            // so the next tap takes the remove branch.
                            collectCount++
                            findViewById<TextView>(R.id.tvCollectNumber).text =
                                ObjectFormatUtils.countFormatString(
                                    collectCount
                                )
                            isCollect = 1
                            requestDialog.dismiss()
                        }, {
                            ToastUtils.showShort(it.msg)
                            requestDialog.dismiss()
                        })
                    }
                }
            }
        })

        //点赞与取消
        findViewById<TextView>(R.id.tvGoodsCount).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    // Both the like and unlike requests send only the question id as q_id.
                    val map = mutableMapOf("q_id" to "$id")
                    // Follows the same pattern as collect: isZan picks the request, and success
                    // flips the icon, color, counter and flag together.
                    if (isZan == 1) {
                        requestDialog.show()
                        launch({
                            modelLoader.delQuestionZan(map)
                            ToastUtils.showShort("已取消")
                            findViewById<TextView>(R.id.tvGoodsCount).setDrawableTop(
                                R.mipmap.icon_good_2,
                                DensityUtil.dp2px(1f)
                            )
                            findViewById<TextView>(R.id.tvGoodsCount).setTextColor(
                                resources.getColor(
                                    R.color.color_999999,
                                    null
                                )
                            )
                            // Local decrement, for example zanCount 3 becomes 2. The server value
                            // is only re-read on the next loadDetail.
                            zanCount--
                            findViewById<TextView>(R.id.tvGoodsCount).text =
                                ObjectFormatUtils.countFormatString(
                                    zanCount
                                )
                            isZan = 0
                            requestDialog.dismiss()
                        }, {
                            ToastUtils.showShort(it.msg)
                            requestDialog.dismiss()
                        })
                    } else {

                        requestDialog.show()
                        launch({
                            // Likes the question. The local state below changes only after this
                            // call succeeds.
                            modelLoader.questionZan(map)
                            ToastUtils.showShort("已点赞")



                            findViewById<TextView>(R.id.tvGoodsCount).setDrawableTop(
                                R.mipmap.icon_gooded_2,
                                DensityUtil.dp2px(1f)
                            )
                            findViewById<TextView>(R.id.tvGoodsCount).setTextColor(
                                resources.getColor(
                                    R.color.colorFF8D1A,
                                    null
                                )
                            )
                            // For example, zanCount 2 becomes 3 and isZan becomes 1, so the next
                            // tap sends delQuestionZan.
                            zanCount++
                            findViewById<TextView>(R.id.tvGoodsCount).text =
                                ObjectFormatUtils.countFormatString(
                                    zanCount
                                )
                            isZan = 1

                            requestDialog.dismiss()
                        }, {
                            ToastUtils.showShort(it.msg)
                            requestDialog.dismiss()
                        })

                    }


                }
            }
        })
        //编辑回答
        findViewById<TextView>(R.id.tvBtnAnswer).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Uses isLogin from the last onStart rather than re-reading the token.
                if (!isLogin) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else if (qaDetailBean != null) {
                    // Nothing opens until loadDetail has set qaDetailBean.
                    val intent = Intent(mContext, AnswerActivity::class.java)
                    intent.putExtra("title",qaDetailBean!!.title)
                    // AnswerActivity receives the question's own id and title to answer it.
                    intent.putExtra("id", qaDetailBean!!.id)
                    startActivity(intent)
                }
            }

        })
    }

    /**
     * Converts each path to a Uri with UriUtil.getMediaUriFromPath and opens the viewer at
     * position, which is an index into list. list must not be null, and an empty list shows
     * nothing.
     */
    fun jupActivity(position: Int, list: List<String>?) {
        //跳转到大图查看
        val listUri = mutableListOf<Uri>()
        if (list!!.isNotEmpty()) {
            for (data in list) {
                listUri.add(UriUtil.getMediaUriFromPath(data))
            }
            iwHelper!!.show(listUri, position)
        }

    }

    /**
     * Fetches the question by id and binds every header view, then requests the first answer page.
     * The failure block is empty: on error the views keep their previous content, no toast appears
     * and no list request is made.
     */
    private fun loadDetail() {

        launch({
            val map = mutableMapOf("id" to "$id")
            // A null response leaves qaDetailBean null and skips the whole block, including the
            // answer list request.
            qaDetailBean = modelLoader.qaDetails(map)
            qaDetailBean?.let {

                findViewById<TextView>(R.id.tvTitle).text = it.title
                GlideUtils.loadImage(
                    mContext,
                    it.header,
                    findViewById<CircleImageView>(R.id.ivHeader)
                )

                // When isAnonymity is 1, a fixed placeholder label replaces the author's nickname.
                findViewById<TextView>(R.id.tvNickName).text = if (it.isAnonymity == 1) {
                    "匿名"
                } else {
                    it.nickname
                }
                // The user reward is shown only when it is greater than zero. !! requires the
                // field to be present.
                findViewById<TextView>(R.id.tvUserJf).text = it.userJf.toString()

                if (it.userJf!! > 0) {
                    findViewById<TextView>(R.id.tvUserJf).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvUserJf).visibility = View.GONE
                }

                // The platform reward text gets a label prefix and is hidden unless the value is
                // positive.
                findViewById<TextView>(R.id.tvAppJf).text = "平台奖励：" + it.appJf
                if (it.appJf!! > 0) {
                    findViewById<TextView>(R.id.tvAppJf).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvAppJf).visibility = View.GONE
                }


                findViewById<TextView>(R.id.tvAnswerCount).text =
                    ObjectFormatUtils.countFormatString(it.answerCount!!) + "回答"

                // releaseTime is in seconds and millis2String takes milliseconds, so 1500 s
                // becomes 1,500,000 ms before formatting.
                findViewById<TextView>(R.id.tvAddTime).text =
                    TimeUtils.millis2String((it.releaseTime!! * 1000))

                // The question body is HTML, rendered into styled text with Html.fromHtml.
                findViewById<TextView>(R.id.tvContent).text =
                    android.text.Html.fromHtml(it.content)


                findViewById<TextView>(R.id.tvQaAnswerCount).text =
                    "回答（" + ObjectFormatUtils.countFormatString(it.answerCount!!) + "）"



                // Seeds the local counters that the like and collect handlers later adjust without
                // asking the server.
                collectCount = it.collectCount!!
                zanCount = it.zanCount!!

                findViewById<TextView>(R.id.tvCollectNumber).text =
                    ObjectFormatUtils.countFormatString(collectCount)
                findViewById<TextView>(R.id.tvGoodsCount).text =
                    ObjectFormatUtils.countFormatString(zanCount)
                findViewById<TextView>(R.id.tvCommentsCount).text =
                    ObjectFormatUtils.countFormatString(it.commentCount!!)
                // Restores the like icon, color and flag from the server's state. The unliked
                // color here is color808080.
                if (it.isZan == 1) {
                    isZan = 1
                    findViewById<TextView>(R.id.tvGoodsCount).setDrawableTop(
                        R.mipmap.icon_gooded_2,
                        DensityUtil.dp2px(1f)
                    )
                    findViewById<TextView>(R.id.tvGoodsCount).setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                } else {
                    isZan = 0
                    findViewById<TextView>(R.id.tvGoodsCount).setDrawableTop(
                        R.mipmap.icon_good_2,
                        DensityUtil.dp2px(1f)
                    )
                    findViewById<TextView>(R.id.tvGoodsCount).setTextColor(resources.getColor(R.color.color808080, null))
                }
                // Restores the collect icon, color and flag the same way as the like state above.
                if (it.isCollect == 1) {
                    isCollect = 1
                    findViewById<TextView>(R.id.tvCollectNumber).setDrawableTop(
                        R.mipmap.icon_collected_2,
                        DensityUtil.dp2px(1f)
                    )
                    findViewById<TextView>(R.id.tvCollectNumber).setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                } else {
                    isCollect = 0
                    findViewById<TextView>(R.id.tvCollectNumber).setDrawableTop(
                        R.mipmap.icon_collect_2,
                        DensityUtil.dp2px(1f)
                    )
                    findViewById<TextView>(R.id.tvCollectNumber).setTextColor(resources.getColor(R.color.color808080, null))
                }

                //图片
                if (it.img != null && it.img!!.isNotEmpty()) {
                    // img is a comma-separated list of image paths. For example, "a.jpg,b.jpg"
                    // makes two views, and tapping the second calls jupActivity(1, list).
                    val list = it.img!!.split(",")
                    findViewById<LinearLayout>(R.id.llImg).visibility = View.VISIBLE
                    // loadDetail runs on every onStart and after each adoption, so old image views
                    // are removed first to keep them from piling up.
                    findViewById<LinearLayout>(R.id.llImg).removeAllViews()
                    for ((i, item) in list.withIndex()) {
                        val view = View.inflate(mContext, R.layout.item_img, null)
                        val iv = view.findViewById<ImageView>(R.id.ivImg)
                        GlideUtils.loadImage(mContext, item, iv)
                        // Each listener captures its own index i, so every image opens the viewer
                        // at itself.
                        iv.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                jupActivity(i, list)
                            }
                        })
                        findViewById<LinearLayout>(R.id.llImg).addView(view)
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llImg).visibility = View.GONE
                }


                //视频
                if (it.video != null && it.video!!.isNotEmpty()) {
                    // A frame from the video is loaded as the play background, and the video area
                    // is shown only when a path exists.
                    val video = it.video!!
                    GlideUtils.loadVideoScreenshot(
                        mContext,
                        video,
                        findViewById<ImageView>(R.id.ivLiveBg),
                        0
                    )
                    findViewById<FrameLayout>(R.id.flVideo).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.flVideo).visibility = View.GONE
                }

                //是否已采纳
                if (it.isAdoption == 1) {
                    findViewById<ImageView>(R.id.ivAdoption).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivAdoption).visibility = View.GONE
                }


                // Resetting page to 1 makes requestList clear the old rows, so the list is rebuilt
                // with the adoption state just loaded.
                page = 1
                requestList()
            }
        }, {
        })
    }

    /**
     * 初始化刷新控件，设置刷新和加载监听
     */
    private fun initSrl() {
        // Both gestures go through requestList, which ends the refresh or load-more animation on
        // success and on failure.
        findViewById<SmartRefreshLayout>(R.id.srlNews).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // requestList sends page and clears the list when it is 1.
                page = 1
                requestList()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.srlNews).setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moves to the next page; requestList appends its rows instead of clearing the
                // list.
                page += 1
                requestList()
            }
        })
    }

    private fun initRv() {
        // The adapter is the lazy instance backed by dataList, created on this first access.
        findViewById<RecyclerView>(R.id.rvNews).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rvNews).adapter = adapter
        // The default layout is shown whenever dataList is empty, including before the first page
        // arrives.
        adapter.setEmptyView(
            R.layout.layout_rv_default, findViewById<RecyclerView>(R.id.rvNews)
        )

        //点击事件监听
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            // A row tap opens AnswerDetailActivity, passing the answer id as a_id.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(mContext, AnswerDetailActivity::class.java)
                intent.putExtra("a_id", dataList[position].id)
                startActivity(intent)
            }
        })
        //点击事件监听
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Child clicks are dispatched by view id, and position indexes dataList.
                when (view.id) {
                    R.id.tvGoodsCount -> {
                        val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                        if (token.isEmpty()) {
                            startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                        } else {
                            // Passes the answer's current like flag so itemGoodsCount can choose
                            // like or unlike. Both fields are unwrapped with !!.
                            itemGoodsCount(dataList[position].id!!, dataList[position].isZan!!)
                        }

                    }
                    R.id.tvComment -> {
                        val intent =
                            Intent(mContext, AnswerDetailActivity::class.java)
                        intent.putExtra("a_id", dataList[position].id)
                        startActivity(intent)
                    }
                    // Only rows that requestList marked with btnAdoption show this button.
                    R.id.tvBtnAdoption -> {
                        //采纳点击
                        adoptionSave(dataList[position].id!!)
                    }
                }
            }
        })
        adapter.setImgOnItemClickListener(object :ImgClickListener{
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                jupActivity(imgPosition, list)
            }

        })
    }

    /**
     * Sends the answer id and question id to adopt the answer. On success loadDetail runs again,
     * which reloads the question's isAdoption and the first page, so adoption buttons are
     * recomputed.
     */
    private fun adoptionSave(aid: Int) {
        requestDialog.show()
        launch({
            val map = mutableMapOf("a_id" to "$aid", "q_id" to "$id")
            modelLoader.adoptionAnswer(map)
            ToastUtils.showShort("已采纳")
            page=1
            loadDetail()
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    /**
     * isAnswerZan is the answer's current like state, where 1 means already liked. The first
     * page is reloaded afterwards so counts come from the server.
     */
    private fun itemGoodsCount(answerId: Int, isAnswerZan: Int) {
        // Unlike the question handlers, no local count changes here: the answer counts come back
        // with the reloaded page.
        requestDialog.show()
        launch({
            val params = mutableMapOf("a_id" to "$answerId")
            // isAnswerZan 1 sends delAnswerZan; any other value sends answerZan.
            if (isAnswerZan == 1) {
                modelLoader.delAnswerZan(params)
                ToastUtils.showShort("已取消")
            } else {
                modelLoader.answerZan(params)
                ToastUtils.showShort("已点赞")
            }
            // The first page is requested again and replaces the list, so earlier loaded pages are
            // dropped.
            page = 1
            requestList()
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }
    /**
     * 网络请求，回答列表
     */
    fun requestList() {
        // The page number is written into the shared requestMap, which already holds q_id and
        // pageCount from initView.
        requestDialog.show()
        requestMap.put("page", page.toString())
        launch({
            val data = modelLoader.answerList(requestMap)
            // The clear happens only after the response arrives, so the old rows stay visible
            // while page 1 loads.
            if (page == 1) {
                dataList.clear()
            }
            data?.let {
                for (item in data) {
                    // Each answer is tagged with the question owner's id. This needs qaDetailBean
                    // to be loaded.
                    item.qUserId = qaDetailBean!!.userId!!
                    //如果是问题创建者，且未采纳过回答，则显示采纳按钮，（sh_user_id != uid,  is_adoption==0）
                    if (qaDetailBean?.isAdoption != null) {
                        // An adoption button appears only if the question is not yet adopted and
                        // the viewer owns it. For example, with uid 7, owner 7 and isAdoption 0,
                        // an answer by user 3 gets the button, while the viewer's own answer does
                        // not.
                        if (qaDetailBean?.isAdoption == 0 && qaDetailBean!!.userId!! == uid) {
                            if (item.userId != null && item.userId == uid) {

                            } else {
                                item.btnAdoption = true
                            }
                        }
                    }
                }
                dataList.addAll(it)
                // A page with fewer rows than PAGE_COUNT is taken as the last one, and further
                // load-more is disabled.
                if (it.size < YJJConfig.PAGE_COUNT) {
                    findViewById<SmartRefreshLayout>(R.id.srlNews).setNoMoreData(true)
                }
            }
            // Runs even when data is null, so a page-1 response with no data still leaves the list
            // empty.
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls are made, because this method serves refresh, load-more and the
            // direct calls alike.
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlNews).finishLoadMore()
        })

    }

}
