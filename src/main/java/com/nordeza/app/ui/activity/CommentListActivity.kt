/*
 * Shows one comment and its paged replies, and lets the user like the comment, like a reply, or
 * post a reply with up to three images. The header is drawn from the bean passed in the intent,
 * and loadDetail redraws it on every onStart before requestList fills dataList, which the shared
 * CommentAdapter renders. Liking the header updates totalZanCount, zanState and a copied comments
 * bean locally, while liking a reply reloads page 1 from the server. replyInfo stores pid and
 * opens a popup; picked images go through permissions, Matisse, Luban compression and imageList,
 * and are uploaded one by one before addComment is sent.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AnswerCommentsListBean
import com.nordeza.app.bean.CommentsChildBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.ui.adapter.CommentAdapter
import com.nordeza.app.ui.adapter.SelectImageAdapter
import com.nordeza.app.util.CircleImageView
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.DividerGridItemDecoration
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.ObjectFormatUtils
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
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban

class CommentListActivity : BaseActivity() {
    private lateinit var activity: Activity
    /**
     * Header bean read by loadDetail; after a like or a reply it is replaced by a copy with the
     * new counts, so the next redraw on onStart keeps them.
     */
    internal var comments: AnswerCommentsListBean? = null
    private var iwHelper: ImageWatcherHelper? = null
    internal var replyPopWindow: CustomPopWindow? = null
    private var sort = 0
    /**
     * Mirrors comments.count; a successful reply increments it and writes it back into the bean.
     */
    internal var totalCount = 0
    /**
     * zanState is 1 when the header is liked by this user and 0 otherwise; it decides whether a
     * header tap sends commentZan or delCommentZan.
     */
    internal var totalZanCount = 0
    private var uid = 0
    internal var zanState = 0
    /**
     * id comes from the intent extra and is sent both as "id" for the reply list and as "c_id" for
     * header likes; pid is the target of the next reply and is set by replyInfo.
     */
    internal var id = -1
    internal var pid = -1
    private var commentsNickname = ""

    /**
     * The same list instance is held by the adapter, so requestList mutates it in place and then
     * notifies.
     */
    private val dataList: MutableList<CommentsChildBean> = ArrayList()

    private val adapter: CommentAdapter by lazy {
        CommentAdapter(R.layout.item_answer_comments, dataList)
    }
    internal var page = 1
    /**
     * Reused across requests: id and pageCount are set once in initView, page is overwritten on
     * every call, and sort is added or removed per call.
     */
    private var requestMap = mutableMapOf<String, String>()
    override fun setImmersionBar() {
        ImmersionBar.with(this).run {
            statusBarColor(android.R.color.transparent)
            init()
        }
    }

    /**
     * Runs on every onStart, including the return from LoginActivity or the image picker. The
     * header is redrawn from the comments bean and the list is requested again.
     */
    override fun onStart() {
        super.onStart()
        loadDetail()
    }

    override fun initView() {
        activity = this
        findViewById<TextView>(R.id.tvTitleBar).text = "评论回复"
        id = intent.getIntExtra("id", -1)
        // The caller must put a serialized AnswerCommentsListBean under "data"; if the extra is
        // missing, this cast to a non-null type throws.
        comments = intent.getSerializableExtra("data") as AnswerCommentsListBean
        requestMap["id"] = id.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()

        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener { v: View? -> finish() }
        uid = SPUtils.getInstance().getValue("USER_ID", 0) as Int
        initRv()
        initSrl()
        // jupActivity uses iwHelper with !!, so image taps are only valid after this line has run.
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
    }

    internal fun loadDetail() {
        requestDialog.show()
        // Later lines force content, addTime, count and zanCount with !!, so a bean missing any of
        // them makes loadDetail throw.
        findViewById<TextView>(R.id.tvBtnAnswer).text = "回复  ${comments?.nickname}"
        GlideUtils.loadImage(mContext, comments?.header, findViewById<CircleImageView>(R.id.ivHeader))
        findViewById<TextView>(R.id.tvNickName).text = comments?.nickname
        findViewById<TextView>(R.id.tvContent).text = Html.fromHtml(comments?.content!!)
        // img is a comma-separated string, so "a.jpg,b.jpg" yields two thumbnails; the container
        // is emptied first because this runs on every onStart and would otherwise append
        // duplicates.
        if (!comments?.img.isNullOrEmpty()) {
            val imgList = comments?.img!!.split(",")
            findViewById<LinearLayout>(R.id.llImg)?.removeAllViews()
            LinearUtil.displayColumns(mContext, 0, imgList, object :
                ImgClickListener {
                override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                    jupActivity(imgPosition, list)
                }
            })?.forEach { it ->
                findViewById<LinearLayout>(R.id.llImg)?.addView(it)
            }

            findViewById<LinearLayout>(R.id.llImg).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llImg).visibility = View.GONE
        }
        // addTime is in seconds and millis2String expects milliseconds, so an addTime of 1 becomes
        // 1000 ms.
        findViewById<TextView>(R.id.tvAddTime).text = TimeUtils.millis2String(comments?.addTime!! * 1000)
        totalCount = comments?.count!!
        // Counts above 999 are capped for display: 1000 shows "999+", while 999 shows "999".
        findViewById<TextView>(R.id.tvGoodsCount).text =
            if (comments?.zanCount!! > 999) "999+" else comments?.zanCount.toString()
        findViewById<TextView>(R.id.tvCommentsCount).text = (if (totalCount > 999) "999+" else totalCount.toString())
        findViewById<TextView>(R.id.tvCommentsCount2).text = (if (totalCount > 999) "回复（999+）" else "回复（$totalCount）")
        totalZanCount = comments?.zanCount!!

        // Any isZan other than 1, including null, is drawn as not liked.
        if (comments?.isZan != 1) {
            zanState = 0
            findViewById<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                R.mipmap.icon_good,
                DensityUtil.dp2px(6f)
            )
            findViewById<TextView>(R.id.tvGoodsCount).setTextColor(resources.getColor(R.color.color808080, null))
        } else {
            zanState = 1
            findViewById<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                R.mipmap.icon_gooded,
                DensityUtil.dp2px(6f)
            )
            findViewById<TextView>(R.id.tvGoodsCount).setTextColor(resources.getColor(R.color.colorFF8D1A, null))
        }
        // Every redraw restarts the reply list from the first page.
        page = 1
        requestList()
    }

    /**
     * Turns each image path into a Uri and opens the viewer at the tapped index; an empty list
     * opens nothing.
     */
    private fun jupActivity(position: Int, list: List<String>) {
        val imageList: MutableList<Uri> = ArrayList()
        if (list.isNotEmpty()) {
            for (url in list) {
                val uri: Uri = UriUtil.getMediaUriFromPath(url)
                imageList.add(uri)
            }
            iwHelper!!.show(imageList, position)
        }
    }

    private fun requestList() {
        requestDialog.show()
        requestMap["page"] = page.toString()
        launch({
            // sort is only added when positive, so with sort at 0 any stale "sort" key is removed
            // from the shared map.
            if (sort > 0) requestMap["sort"] = sort.toString() else requestMap.remove("sort")
            val result = modelLoader.childComment(requestMap)
            // The list is cleared only after page 1 returns, so the old rows stay visible during a
            // refresh, while later pages are appended.
            if (page == 1) {
                dataList.clear()
            }
            result?.let {
                dataList.addAll(it)
                // A page shorter than PAGE_COUNT marks the end; with a page size of N, a page of
                // N-1 rows stops further load-more. A null result adds nothing and leaves the flag
                // unchanged.
                if (it.size < YJJConfig.PAGE_COUNT) {
                    findViewById<SmartRefreshLayout>(R.id.srlAnswer).setNoMoreData(true)
                }
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both finish calls run on success and failure, so whichever gesture started the
            // request has its spinner stopped.
            findViewById<SmartRefreshLayout>(R.id.srlAnswer).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlAnswer).finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            findViewById<SmartRefreshLayout>(R.id.srlAnswer).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlAnswer).finishLoadMore()
        })
    }

    private fun initSrl() {
        // A pull-to-refresh resets to page 1, while load-more advances page before the request;
        // requestList's error branch steps it back.
        findViewById<SmartRefreshLayout>(R.id.srlAnswer).setOnRefreshListener {
            page = 1
            requestList()
        }
        findViewById<SmartRefreshLayout>(R.id.srlAnswer).setOnLoadMoreListener {
            page++
            requestList()
        }
    }

    private fun initRv() {
        // An empty TOKEN opens LoginActivity for result code 2, which onActivityResult does not
        // handle; on return, onStart reloads the screen anyway.
        findViewById<TextView>(R.id.tvBtnAnswer).setOnClickListener {
            val token: String = SPUtils.getInstance().getValue("TOKEN", "") as String
            if (token.isEmpty()) {
                startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
            } else {
                // Replying from the header uses the header comment's own id as pid; when the
                // comment is anonymous, a fixed label replaces the nickname in the hint.
                commentsNickname =  if (comments?.isAnonymity == 1) "匿名" else comments?.nickname!!
                replyInfo(comments?.id!!)
            }
        }
        findViewById<RecyclerView>(R.id.rvAnswer).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rvAnswer).adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, findViewById<RecyclerView>(R.id.rvAnswer))
        adapter.setOnItemClickListener { _, _, _ ->
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvNumReplay -> {
                    val token: String = SPUtils.getInstance().getValue("TOKEN", "") as String
                    if (token.isEmpty()) {
                        startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                    } else {
                        // When the reply is not anonymous, its nickname must be non-null or the !!
                        // throws.
                        commentsNickname = if (dataList[position].isAnonymity == 1) "匿名" else dataList[position].nickname!!
                        replyInfo(dataList[position].id!!)
                    }
                }
                R.id.tvGoodsCount -> {
                    val token: String = SPUtils.getInstance().getValue("TOKEN", "") as String
                    if (token.isEmpty()) {
                        startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                    } else {
                        // The item's current isZan chooses between adding and removing the like,
                        // and it must be non-null.
                        itemGoodsCount(dataList[position].id!!, dataList[position].isZan!!)
                    }
                }
            }
        }
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                jupActivity(imgPosition, list)
            }
        })
        findViewById<TextView>(R.id.tvGoodsCount).setOnClickListener {
            val token: String = SPUtils.getInstance().getValue("TOKEN", "") as String
            if (token.isEmpty()) {
                startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
            } else {
                // The header like always uses the intent id as c_id, not comments.id.
                val params = mutableMapOf(
                    "c_id" to id.toString()
                )
                // The UI and counters change only after the server call returns; on failure, only
                // a toast is shown and zanState stays as it was.
                if (zanState == 1) {
                    requestDialog.show()
                    launch({
                        modelLoader.delCommentZan(params)
                        ToastUtils.showShort("已取消")
                        findViewById<TextView>(R.id.tvGoodsCount).setTextColor(resources.getColor(R.color.color_999999,
                            null))
                        totalZanCount -= 1
                        findViewById<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                            R.mipmap.icon_good,
                            DensityUtil.dp2px(6f)
                        )
                        findViewById<TextView>(R.id.tvGoodsCount).text = ObjectFormatUtils.countFormatString(totalZanCount)
                        zanState = 0
                        // Writing the new count and state into the bean lets the loadDetail on the
                        // next onStart redraw the same state.
                        comments = comments?.copy(zanCount = totalZanCount, isZan = 0)
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                } else {
                    requestDialog.show()
                    launch({
                        modelLoader.commentZan(params)
                        ToastUtils.showShort("已点赞")
                        findViewById<TextView>(R.id.tvGoodsCount).setTextColor(resources.getColor(R.color.colorFF8D1A,
                            null))
                        totalZanCount++
                        findViewById<TextView>(R.id.tvGoodsCount).setDrawableLeft(
                            R.mipmap.icon_gooded,
                            DensityUtil.dp2px(6f)
                        )
                        findViewById<TextView>(R.id.tvGoodsCount).text = ObjectFormatUtils.countFormatString(totalZanCount)
                        zanState = 1
                        comments = comments?.copy(zanCount = totalZanCount, isZan = 1)
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                }
            }
        }
    }

    /**
     * Each call inflates a fresh popup view, so handleReplyView wires new listeners every time;
     * the popup height is the screen height less 40dp, and an outside tap does not close it.
     */
    private fun replyInfo(pid: Int) {
        val dm = resources.displayMetrics
        this.pid = pid
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_reply, null)
        handleReplyView(contentView)
        //创建并显示popWindow
        replyPopWindow = CustomPopWindow.PopupWindowBuilder(this)
            .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
            .enableOutsideTouchableDissmiss(false) //点击外部是否消失
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels - DensityUtil.dp2px(40f))
            .create()
            .showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
    }


    /**
     * Unlike the header like, the row is not edited locally: after the call succeeds, page 1 is
     * reloaded so the item's isZan and count come from the server.
     */
    private fun itemGoodsCount(commentId: Int, isZan: Int) {
        requestDialog.show()
        launch({
            val params = mutableMapOf(
                "c_id" to commentId.toString()
            )
            if (isZan != 1) {
                modelLoader.commentZan(params)
                ToastUtils.showShort("已点赞")
            } else {
                modelLoader.delCommentZan(params)
                ToastUtils.showShort("已取消")
            }
            page = 1
            requestList()
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    /**
     * Holds local file paths of compressed images for the reply being written; imageAdapter wraps
     * this same list, and uploadImage limits picks by its size.
     */
    internal val imageList: MutableList<String> = ArrayList()
    private fun handleReplyView(contentView: View) {
        contentView.findViewById<ImageView>(R.id.ivBtnClose).setOnClickListener {
            Log.e("replyPopWindow", "close ")
            replyPopWindow?.dissmiss()
        }
        // Opening a new popup drops any images picked for an earlier one.
        imageList.clear()
        val content = contentView.findViewById<ScrollEditText>(R.id.tvReplyContent)
        content.setHint("${SPUtils.getInstance().getValue("NICK_NAME", "")}  回复  $commentsNickname")
        val recyclerView: RecyclerView = contentView.findViewById<RecyclerView>(R.id.rvImg)
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        recyclerView.adapter = imageAdapter
        // The decoration is added to the RecyclerView of the newly inflated view, so it is not
        // stacked on an older one.
        recyclerView.addItemDecoration(DividerGridItemDecoration(3, ConvertUtils.dp2px(10f),
            false))
        recyclerView.isNestedScrollingEnabled = false
        // The add-image cell goes through the permission check before the picker opens.
        imageAdapter.setSelectImage {
            requestPermissions()
        }
        val checkBox =contentView.findViewById<CheckBox>(R.id.cbAnonymity)
        contentView.findViewById<TextView>(R.id.tvReplyConfirm).setOnClickListener {
            val replyContent = content.text.toString()
            // Empty text is rejected, and so is text over 2000 characters; exactly 2000 passes,
            // while 2001 is refused.
            if (replyContent.isEmpty()) {
                ToastUtils.showShort("请输入回复内容")
                return@setOnClickListener
            }
            if (replyContent.length > 2000) {
                ToastUtils.showShort("回复内容不能超过2000字")
                return@setOnClickListener
            }
            val isAnonymity = if(checkBox.isChecked) "1" else "0"
            requestDialogBg.show()
            // Images are uploaded one at a time in list order; a null upload result is skipped, so
            // img may list fewer URLs than were picked.
            launch({
                val resultList: MutableList<String> = ArrayList()
                for (imageItem in imageList) {
                    val file = File(imageItem)
                    val requestFileImg = RequestBody.create(MediaType.parse("image/*"), file)
                    val imgBody = MultipartBody.Part.createFormData("photo", file.name, requestFileImg)
                    val requestDataName = RequestBody.create(MediaType.parse("text/plain"), "0")
                    val result: String? =
                        modelLoader.imgUpload(requestDataName, imgBody)
                    result?.let { resultList.add(it) }
                }
                // comments must be non-null here, and its qId and aId tie the reply to the same
                // question and answer as the header.
                val params:MutableMap<String,String> = mutableMapOf(
                    "q_id" to comments!!.qId.toString(),
                    "a_id" to comments!!.aId.toString(),
                    "pid" to pid.toString(),
                    "content" to replyContent,
                    "video" to "",
                    "is_anonymity" to isAnonymity
                )
                // The uploaded URLs are joined with commas, so ["u1","u2"] becomes "u1,u2", the
                // same form loadDetail splits; with no uploads, the key is left out.
                if(resultList.size>0){
                    params["img"] = resultList.joinToString(",")
                }
                modelLoader.addComment(params)
                ToastUtils.showShort("评论成功，审核中…")
                content.setText("")
                // The count is raised locally and written into the bean, because loadDetail reads
                // totalCount back from comments.count before reloading page 1.
                totalCount += 1
                comments = comments?.copy(count = totalCount)
                page = 1
                loadDetail()
                imageList.clear()
                imageAdapter.notifyDataSetChanged()
                replyPopWindow!!.dissmiss()
                requestDialogBg.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })

        }
    }

    /**
     * The picker allows only the remaining slots: with one image already in imageList, at most two
     * more can be chosen, and captured photos are shared through the named FileProvider authority.
     */
    private fun uploadImage() { // 多选
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .showSingleMediaType(true)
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
     * The adapter shares imageList and a limit of three, so changes to the list show after
     * notifyDataSetChanged.
     */
    internal val imageAdapter: SelectImageAdapter by lazy {
        SelectImageAdapter(mContext, imageList, 3)
    }

    /**
     * All three permissions must already be held to open the picker directly; otherwise the
     * request is sent with PHOTO_REQUEST_CODE, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private fun requestPermissions() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (!EasyPermissions.hasPermissions(this, *perms)) { // 没有申请过权限，现在去申请
            EasyPermissions.requestPermissions(this, "需要相关权限", PHOTO_REQUEST_CODE, *perms)
        } else {
            // 已经申请过权限，做想做的事
            uploadImage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // An empty grantResults, as a cancelled permission request gives, keeps the picker closed.
        // This runs for every request code, not only PHOTO_REQUEST_CODE.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            uploadImage()
        }
    }

    /**
     * Only PHOTO_REQUEST_CODE is handled, so the login result with code 2 is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PHOTO_REQUEST_CODE -> {
                if (resultCode == RESULT_OK && data != null) {
                    val mSelected = Matisse.obtainPathResult(data)
                    requestDialog.show()
                    // Compression runs on the IO scheduler and the list update runs on the main
                    // thread; an exception in map, including a null external files dir hitting !!,
                    // reaches the error callback and its toast.
                    Flowable.just(mSelected)
                        .subscribeOn(Schedulers.io())
                        .map { list: List<String> ->
                            Luban.with(mContext).load(list).setTargetDir(mContext.getExternalFilesDir("上传图片")!!.path)
                                .get()
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ list ->
                            val iterator: Iterator<File> = list.iterator()
                            // New paths are appended, so earlier picks stay; maxSelectable kept
                            // the total within the adapter's limit of three.
                            while (iterator.hasNext()) {
                                imageList.add(iterator.next().path)
                            }
                            imageAdapter.notifyDataSetChanged()
                            requestDialog.dismiss()
                        }, {
                            ToastUtils.showShort("文件获取失败")
                            requestDialog.dismiss()
                        })
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comments_list
    }


    companion object {
        /**
         * Serves both as the permission request code and as the picker's activity request code.
         */
        const val PHOTO_REQUEST_CODE = 1
    }

}
