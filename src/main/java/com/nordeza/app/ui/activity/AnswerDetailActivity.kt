/*
 * Shows one answer with its paged comment list, and lets the user like the answer or comments and
 * reply to the answer, to a comment or to a nested reply, adding images to the reply. initView
 * reads the answer id and fills requestMap. Each onStart runs loadDetail, which fills the header
 * from answerDetails and then reloads page one of the comments through requestList. The page, sort
 * and requestMap fields are state shared by the list calls: refresh, the sort buttons and like
 * toggles set page back to 1, and load-more advances it. Every reply dialog is wired by
 * handleReplyView; the images it collects pass through requestPermissions, the Matisse picker and
 * Luban compression in onActivityResult into imageList.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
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
import com.nordeza.app.http.SThrowable
import com.nordeza.app.ui.adapter.AnswerCommentsAdapter
import com.nordeza.app.ui.adapter.SelectImageAdapter
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.DividerGridItemDecoration
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil
import com.nordeza.app.widget.CustomPopWindow
import com.nordeza.app.widget.ScrollEditText
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_answer_detail.*
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban

class AnswerDetailActivity : BaseCollActivity() {
    private lateinit var activity: Activity
    /**
     * Answer id from the "a_id" extra, or -1 when the extra is missing; it is sent as "id" for the
     * detail and as "a_id" for the comment list.
     */
    internal var aid = 0
    /**
     * Null until loadAnswerDetail succeeds; the reply button opens its dialog only when this is
     * set.
     */
    internal var answerDetail : Answer? = null
    /**
     * Created in initView; jupActivity dereferences it with !!, so image taps must come after
     * initView.
     */
    private var iwHelper: ImageWatcherHelper? = null
    private var pid = 0
    /**
     * Copied from the loaded answer's qId on every detail load.
     */
    internal var qid = 0
    /**
     * Holds the most recently opened reply pop-up so its close button can dismiss it; each new
     * dialog overwrites the reference.
     */
    internal var replyPopWindow: CustomPopWindow? = null
    /**
     * 0 is the default order and 1 is time order; requestList sends only values above 0.
     */
    private var sort = 0
    /**
     * Set from the answer's zanCount each time the detail loads.
     */
    internal var totalZanCount = 0
    private var uid = 0
    /**
     * 1 when the loaded answer has isZan == 1, otherwise 0.
     */
    internal var zanState = 0

    private var qUserId = -1

    /**
     * Backing list of the comment adapter: cleared when page 1 returns and appended to on later
     * pages.
     */
    internal val dataList: MutableList<AnswerCommentsListBean> = ArrayList()
    internal val adapter: AnswerCommentsAdapter by lazy {
        AnswerCommentsAdapter(R.layout.item_answer_comments, dataList)
    }
    /**
     * One-based comment page, copied into requestMap["page"] before each requestList call, because
     * the request reads only the map.
     */
    internal var page = 1
    /**
     * Holds a_id, page, pageCount and an optional sort; one map is reused by every comment
     * request, so the page, sort and any other stale key carry over from call to call.
     */
    private var requestMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * Paths of the compressed images for the reply being written; handleReplyView clears it
     * whenever a new dialog is opened.
     */
    internal val imageList: MutableList<String> = ArrayList()
    internal val imageAdapter: SelectImageAdapter by lazy {
        SelectImageAdapter(mContext, imageList, 3)
    }

    override fun onStart() {
        super.onStart()
        // Reloading on each start means that coming back from CommentListActivity or LoginActivity
        // refreshes the counts and the comments.
        loadDetail()
    }

    override fun initView() {
        activity = this
        tvTitleBar.text = "回答详情"
        aid = intent.getIntExtra("a_id", -1)
        requestMap["a_id"] = aid.toString()
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        ivTitleBarBtnBack.setOnClickListener { finish() }
        // The stored value is cast to Int, so it must have been saved as an Int.
        uid = SPUtils.getInstance().getValue("USER_ID", 0) as Int
        initRv()
        initSrl()
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
    }

    /**
     * requests
     */

    internal fun loadDetail() {
        requestDialog.show()
        launch({
            loadAnswerDetail()
            requestDialog.dismiss()
            // Resets paging so a reload always starts the list at its first page.
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }, { t: SThrowable ->
            ToastUtils.showShort(t.msg)
            requestDialog.dismiss()
        })
    }

    /**
     * Suspends until answerDetails returns, then fills every header view. The !! on qId, content,
     * addTime, zanCount and commentCount means each must be non-null whenever a detail object
     * comes back.
     */
    private suspend fun loadAnswerDetail() {
        val params = mutableMapOf("id" to aid.toString())
        answerDetail = modelLoader.answerDetails(params)
        answerDetail?.apply {
            qid = qId!!
            // Anonymous answers (isAnonymity == 1) hide the nickname both in this label and in
            // tvNickName.
            tvBtnAnswer.text = "回复  ${if (isAnonymity == 1) "匿名" else nickname}"
            tvTitle.text = title
            GlideUtils.loadImage(mContext, header, ivHeader)
            tvNickName.text = if (isAnonymity == 1) "匿名" else nickname
            if (isAdoption == 1) ivAdoption.visibility = View.VISIBLE else ivAdoption.visibility = View.GONE
            if (isAnonymity == 1) tvIsAnonymity.visibility = View.VISIBLE else tvIsAnonymity.visibility = View.GONE
            tvContent.text = Html.fromHtml(content!!)
            if (img != null && img!!.isNotEmpty()) {
                // img holds comma-separated paths, so "a.jpg,b.jpg" becomes two entries that
                // displayColumns lays out into row views.
                val list = img!!.split(",")
                // Clears earlier rows first; onStart reloads the detail, and without this the
                // images would be added again on every return.
                llImg?.removeAllViews()
                val rows = LinearUtil.displayColumns(mContext, 0, list, object : ImgClickListener {
                    override fun onClick(index: Int, pos: Int, imgs: List<String>) {
                        jupActivity(pos, imgs)
                    }
                })
                if (rows != null) {
                    for (row in rows) {
                        llImg?.addView(row)
                    }
                }
                llImg.visibility = View.VISIBLE
            } else {
                llImg.visibility = View.GONE
            }
            // addTime is in seconds and millis2String needs milliseconds, so 60 becomes 60000.
            tvAddTime.text = TimeUtils.millis2String(addTime!! * 1000) + "  | "
            // Counts are capped for display: 999 shows as "999" and 1000 as "999+".
            tvGoodsCount.text = if (zanCount!! > 999) "999+" else zanCount.toString()
            tvCommentsCount.text = if (commentCount!! > 999) "999+" else commentCount.toString()
            tvCommentsCount2.text = if (commentCount!! > 999) "评论（999+）" else "评论（" + commentCount.toString() + "）"
            totalZanCount = zanCount
            // The liked state picks the icon and the text colour, and zanState keeps the same flag
            // as a number.
            if (isZan == 1) {
                zanState = 1
                tvGoodsCount.setDrawableLeft(R.mipmap.icon_gooded, DensityUtil.dp2px(6f))
                tvGoodsCount.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
            } else {
                zanState = 0
                tvGoodsCount.setDrawableLeft(R.mipmap.icon_good, DensityUtil.dp2px(6f))
                tvGoodsCount.setTextColor(resources.getColor(R.color.color808080, null))
            }
        }
    }

    /**
     * Converts each path into a media Uri and opens the image watcher at the tapped position; an
     * empty list does nothing, and a null list throws from the !!.
     */
    internal fun jupActivity(position: Int, list: List<String>?) {
        val uris = mutableListOf<Uri>()
        if (list!!.isNotEmpty()) {
            for (s in list) {
                uris.add(UriUtil.getMediaUriFromPath(s))
            }
            iwHelper!!.show(uris, position)
        }
    }

    /**
     * Fetches the page in requestMap and merges it into dataList; the same method serves the first
     * load, refresh, load-more, sort changes and like toggles.
     */
    internal fun requestList() {
        requestDialog.show()
        launch({
            // Sort is written or removed on every call, so switching back to default order removes
            // a sort key left by an earlier time-order request.
            if (sort > 0) {
                requestMap["sort"] = sort.toString()
            } else {
                requestMap.remove("sort")
            }
            val data: List<AnswerCommentsListBean>? = modelLoader.answerCommentList(requestMap)
            // Clearing only after the response keeps the old rows on screen while page 1 is
            // loading.
            if (page == 1) {
                dataList.clear()
            }
            if (data != null) {
                dataList.addAll(data)
                // A page shorter than PAGE_COUNT is taken as the end of the list; a null result
                // leaves the no-more flag as it was.
                if (data.size < YJJConfig.PAGE_COUNT) {
                    srlAnswer.setNoMoreData(true)
                }
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls run because the caller may have been either a refresh or a
            // load-more.
            srlAnswer.finishRefresh()
            srlAnswer.finishLoadMore()
        }, { t: SThrowable ->
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(t.msg)
            requestDialog.dismiss()
            srlAnswer.finishRefresh()
            srlAnswer.finishLoadMore()
        })
    }

    /**
     * init view
     */
    private fun initSrl() {
        srlAnswer.setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        srlAnswer.setOnLoadMoreListener {
            // Page advances before the request; a failed request takes it back.
            page += 1
            requestMap["page"] = page.toString()

            requestList()
        }
    }

    /**
     * Wires the sort buttons, the answer reply button, the comment list and its row and nested-row
     * listeners, and the answer's like button.
     */
    private fun initRv() {
        tvSortDefault.setOnClickListener {
            // Tapping the order already in use does nothing, so no duplicate request goes out.
            if (sort == 0) {
                return@setOnClickListener
            }
            sort = 0
            tvSortDefault.setBackgroundResource(R.drawable.shape_ffffff_60dp)
            tvSortTime.setBackgroundColor(resources.getColor(R.color.transparent, null))
            page = 1
            requestMap["page"] = page.toString()
            // A new order pages from the start, so the earlier end-of-list flag is cleared.
            srlAnswer.resetNoMoreData()
            requestList()
        }
        tvSortTime.setOnClickListener {
            if (sort == 1) {
                return@setOnClickListener
            }
            sort = 1
            tvSortTime.setBackgroundResource(R.drawable.shape_ffffff_60dp)
            tvSortDefault.setBackgroundColor(resources.getColor(R.color.transparent, null))
            page = 1
            requestMap["page"] = page.toString()
            srlAnswer.resetNoMoreData()
            requestList()
        }
        //回复

        tvBtnAnswer.setOnClickListener{
            val token = SPUtils.getInstance().getValue("TOKEN", "") as String
            // An empty stored token means the user is not logged in; the login screen opens with
            // request code 2 in place of the action.
            if (token.isEmpty()) {
                startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
            } else if (answerDetail != null) {
                //回复
                val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_reply, null)
                // Opens only once loadDetail has filled answerDetail with nickname and qId. pid 0
                // posts the reply directly under the answer rather than under a comment.
                handleReplyView(contentView, answerDetail?.nickname!!, answerDetail?.qId!!, aid, 0)
                replyPopWindow = CustomPopWindow.PopupWindowBuilder(this@AnswerDetailActivity)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.7f)
                    .enableOutsideTouchableDissmiss(false)
                    .setView(contentView)
                    .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .create()
                    .showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
            }
        }

        rvAnswer.layoutManager = LinearLayoutManager(activity)
        rvAnswer.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvAnswer)


        // A row tap opens CommentListActivity with the comment id and the whole comment bean under
        // "data".
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, i: Int ->
            val intent = Intent(activity, CommentListActivity::class.java)
            intent.putExtra("id", dataList[i].id)
            intent.putExtra("data", dataList[i])
            startActivity(intent)
        }
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                jupActivity(imgPosition, list)
            }
        })
        adapter.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>?, view: View, i: Int ->
            when (view.id) {
                R.id.tvAll -> {//详情
                    val intent = Intent(activity, CommentListActivity::class.java)
                    intent.putExtra("id", dataList[i].id)
                    intent.putExtra("data", dataList[i])
                    startActivity(intent)
                }
                R.id.tvGoodsCount -> {
                    val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                    if (token.isEmpty()) {
                        startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                    } else {
                        // Both id and isZan must be non-null or the !! throws.
                        val id: Int? = dataList[i].id
                        val isZan: Int? = dataList[i].isZan
                        itemGoodsCount(id!!, isZan!!)
                    }
                }
                R.id.tvComment -> {
                    val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                    if (token.isEmpty()) {
                        startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                    } else {
                        showCommentsDialog(dataList[i])
                    }
                }
            }
        }
        // The first listener likes or unlikes a nested reply, with i as the id passed to
        // itemGoodsCount; the second opens a reply dialog aimed at that nested reply.
        adapter.setClickChildOnItemListener( object :
            AnswerCommentsAdapter.ClickChildListener {
            override fun onClick(
                view: View,
                position: Int,
                childPosition: Int,
                i: Int,
                isZan: Int
            ) {
                val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    itemGoodsCount(i, isZan)
                }
            }
        }, object :
            AnswerCommentsAdapter.CommentsChildListener {
            override fun onClick(
                view: View,
                position: Int,
                childPosition: Int,
                qid: Int,
                aid: Int,
                pid: Int,
                nickname: String
            ) {
                val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    showCommentsChildDialog(nickname, qid, aid, pid)
                }
            }

        })

        tvGoodsCount.setOnClickListener(ZanClickListener(this))
    }

    /**
     * isZan == 1 means already liked, so the like is removed; any other value adds one. Page 1 is
     * then reloaded so counts reflect the server, which drops any pages loaded beyond the first.
     */
    private fun itemGoodsCount(id: Int, isZan: Int) {
        requestDialog.show()
        launch({
            val body: MutableMap<String, String> = mutableMapOf(
                    "c_id" to id.toString())
            if (isZan != 1) {
                modelLoader.commentZan(body)
                ToastUtils.showShort("已点赞")
            } else {
                modelLoader.delCommentZan(body)
                ToastUtils.showShort("已取消")
            }
            page = 1
            requestMap["page"] = page.toString()
            requestList()
            requestDialog.dismiss()
        }) {
            t -> ToastUtils.showShort(t.msg)
            requestDialog.dismiss()
        }
    }

    override fun getLayoutId() = R.layout.activity_answer_detail

    /**
     * 回复
     */

    private fun handleReplyView(contentView: View, nickname: String, qId: Int, aid: Int, pids: Int) {
        contentView.findViewById<ImageView>(R.id.ivBtnClose).setOnClickListener {
            Log.e("replyPopWindow", "close ")
            replyPopWindow?.dissmiss() }
        // Images picked for an earlier dialog do not carry over into this one.
        imageList.clear()
        val etReply = contentView.findViewById<ScrollEditText>(R.id.tvReplyContent)
        val nickName = SPUtils.getInstance().getValue("NICK_NAME", "")
        // The hint joins the current user's stored nickname with the target's nickname.
        etReply.hint = "$nickName" + "  回复  " + nickname
        //图片展示
        val contentList = contentView.findViewById<RecyclerView>(R.id.rvImg)
        // Images show in a three-column grid with 10dp gaps.
        contentList.layoutManager = GridLayoutManager(mContext, 3)
        contentList.adapter = imageAdapter
        contentList.addItemDecoration(DividerGridItemDecoration(3, ConvertUtils.dp2px(10f), false))
        contentList.isNestedScrollingEnabled = false
        // The add tile starts the permission check, which leads on to the picker.
        imageAdapter.setSelectImage {
            //添加
            requestPermissions()
        }
        val cbAnonymity = contentView.findViewById<CheckBox>(R.id.cbAnonymity)
        contentView.findViewById<TextView>(R.id.tvReplyConfirm).setOnClickListener(ReplyClickListener(this, etReply, cbAnonymity, qId, aid, pids))
    }


    // 回复评论
    private fun showCommentsDialog(comments: AnswerCommentsListBean) {
        val token = SPUtils.getInstance().getValue("TOKEN", "") as String
        if (token.isEmpty()) {
            startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
        } else {
            val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_reply, null)
            // Replies are attached to the top-level comment: a comment with pid 0 uses its own id,
            // while a nested one with pid 57 uses 57, so every reply in a thread shares one
            // parent.
            val pids: Int = if (comments.pid!! > 0) {
                comments.pid!!
            } else {
                comments.id!!
            }
            handleReplyView(contentView, comments.nickname!!, comments.qId!!, comments.aId!!, pids)
            replyPopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .enableOutsideTouchableDissmiss(false)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create()
                .showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        }
    }

    // 回复评论-回复评论
    private fun showCommentsChildDialog(
        nickname: String,
        qid: Int,
        aid: Int,
        pid: Int) {
        // The nested-reply dialog is the screen height less 40dp, for example 2000px at density 3
        // gives 2000 − 120 = 1880px; unlike the other two dialogs it sets no dim alpha.
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val contentView =
            LayoutInflater.from(mContext).inflate(R.layout.dialog_reply, null)
        handleReplyView(contentView, nickname, qid, aid, pid)
        replyPopWindow = CustomPopWindow.PopupWindowBuilder(this@AnswerDetailActivity)
            .enableBackgroundDark(true)
            .enableOutsideTouchableDissmiss(false)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels - DensityUtil.dp2px(40f))
            .create()
            .showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 上传图片
     */
    companion object {
        /**
         * Shared by the permission request and the picker result, so onRequestPermissionsResult
         * and onActivityResult both key on it.
         */
        const val PHOTO_REQUEST_CODE = 1
    }
    /**
     * Opens the image picker for the room left out of three: with one image already chosen, at
     * most 2 more can be picked; the camera option saves through the named file provider.
     */
    private fun uploadImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .showSingleMediaType(true) //也只能选择图片
                .maxSelectable(3 - imageList.size)
                .gridExpectedSize(ConvertUtils.dp2px(150f))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(Glide4Engine())
                .capture(true)
                .captureStrategy(CaptureStrategy(true, "com.nordeza.app.util.TakePhotoFileProvider"))
                .forResult(PHOTO_REQUEST_CODE)
    }

    /**
     * Opens the picker at once when storage and camera permissions are held; otherwise asks for
     * them, and onRequestPermissionsResult continues.
     */
    private fun requestPermissions() { // 请求权限
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
        if (!EasyPermissions.hasPermissions(this, *perms)) { // 没有打开相关权限、申请权限
            EasyPermissions.requestPermissions(this, "需要相关权限", PHOTO_REQUEST_CODE, *perms)
        } else {
            uploadImage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // An empty result array counts as denied, so the picker opens only when results arrived
        // and none was denied.
        val denied = grantResults.isEmpty() || grantResults.contains(PackageManager.PERMISSION_DENIED)
        if (!denied) {
            uploadImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result with data is handled; a cancel or other request codes
        // fall through.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val list = Matisse.obtainPathResult(data)
            requestDialog.show()
            // Compression runs on the io scheduler because Luban's get() works synchronously;
            // results come back on the main thread to update the grid.
            Flowable.just(list)
                    .subscribeOn(Schedulers.io())
                    .map { paths: List<String?>? ->
                        Luban.with(mContext)
                                .load(paths)
                                .setTargetDir(mContext.getExternalFilesDir("上传图片")!!.path)
                                .get()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ files: List<File> ->
                        val paths: MutableList<String> = ArrayList()
                        for (file in files) {
                            paths.add(file.path)
                        }
                        // New paths are appended, so repeated picks build up in the same dialog.
                        imageList.addAll(paths)
                        imageAdapter.notifyDataSetChanged()
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort("文件获取失败")
                        requestDialog.dismiss()
                    })
        }
    }
}
