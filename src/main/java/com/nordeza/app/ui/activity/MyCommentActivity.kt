/*
 * Lists the signed-in user's comments page by page, and lets the user open the related question,
 * delete a comment after confirming, reply with up to three pictures, or view a comment's images
 * full screen. Paging runs through requestList, which reads page and requestMap, fills dataList in
 * place and advances page; onStart, pull-to-refresh, load-more and deletion all go through it. A
 * reply starts when the row's ids are copied into pId, qId, aId and commentNickname. Pictures flow
 * from requestPermissions to uploadImage to onActivityResult, where they are compressed and
 * appended to imageList. Confirming uploads each picture and then posts the comment.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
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
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.Comments
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.MyCommentsAdapter
import com.nordeza.app.ui.adapter.SelectImageAdapter
import com.nordeza.app.util.DividerGridItemDecoration
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil
import com.nordeza.app.widget.CustomPopWindow
import com.nordeza.app.widget.ScrollEditText
import com.nordeza.app.widget.ConfirmDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_my_publish.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import java.io.File
import java.io.Serializable

class MyCommentActivity : BaseActivity() {
    /**
     * Created in initView; jupActivity dereferences it with !!, so images can only be shown after
     * initView has run.
     */
    private var iwHelper: ImageWatcherHelper? = null
    var replyPopWindow: CustomPopWindow? = null
    /**
     * The adapter holds this same list object, so requestList changes it in place and then calls
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing stale rows.
     */
    val dataList = mutableListOf<Comments>()
    private val adapter = MyCommentsAdapter(R.layout.item_my_comment, dataList)
    /**
     * Next page to fetch. requestList increments it after each successful response, so after page
     * 1 loads it holds 2 and load-more asks for page 2. onStart, refresh and deletion set it back
     * to 1.
     */
    var page: Int = 1
    /**
     * The reply handler copies aId, qId and pId from the tapped row, and the reply request sends
     * them as a_id, q_id and pid.
     */
    var aId: Int = -1
    var qId: Int = -1
    var pId: Int = -1
    private var userId = -1
    private var uid = -1
    var commentNickname = ""
    /**
     * Kept between calls: onStart sets is_user and pageCount, and requestList overwrites page on
     * every call.
     */
    private val requestMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Paths of compressed images for the reply being written. imageAdapter shares this list, so
     * clearing or appending here changes what the grid shows once it is notified.
     */
    val imageList = mutableListOf<String>()
    /**
     * Built on first use in handleReplyView and then reused by every reply popup, so it always
     * draws imageList. The 3 matches the three-column grid and the 3 - imageList.size cap in
     * uploadImage.
     */
    private val imageAdapter: SelectImageAdapter by lazy {
        SelectImageAdapter(
            mContext,
            imageList,
            3
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_publish
    }

    override fun initView() {
        tvTitleBar.text = "我的评论"
        iwHelper = ImageWatcherHelper.with(this, GlideSimpleLoader())
        // Falls back to 0 when no user id has been saved.
        uid = SPUtils.getInstance().getValue("USER_ID", 0) as Int
        viewClick()
        initRv()
        initSrl()
    }

    /**
     * Runs every time the screen becomes visible, including on return from QaDetailActivity, so
     * the count and the first page reload each time. page is reset before requestList because
     * requestList reads it.
     */
    override fun onStart() {
        super.onStart()
        getAnswerCount()
        page = 1
        requestMap["is_user"] = "1"
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        requestList()
    }

    fun getAnswerCount() {
        // The title keeps its count in full-width parentheses. The error callback is empty, so a
        // failed count leaves the previous title in place.
        launch({
            modelLoader.commentCount()?.also {
                tvTitleBar.text = "我的评论（${it}）"
            }
        }, {})
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
    }

    private fun initRv() {
        rvAsi.layoutManager = LinearLayoutManager(mContext)
        rvAsi.adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, rvAsi)
        // i is the adapter position and indexes dataList directly.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.llQaRow -> {
                    val intent = Intent(this@MyCommentActivity, QaDetailActivity::class.java)
                    // The cast selects the Serializable overload of putExtra, which also accepts a
                    // null id.
                    intent.putExtra("id", dataList[i].qId as Serializable?)
                    intent.putExtra("title", dataList[i].title)
                    intent.putExtra("img", dataList[i].img)
                    startActivity(intent)
                }
                R.id.tvBtnDelete -> {
                    ConfirmDialog.Builder(mContext)
                        .setTitle("提示")
                        .setContent("确认删除当前数据吗？")
                        .setCancelText("取消")
                        .setConfirmText("删除")
                        .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onClick(dialog: Dialog) {
                                dialog.dismiss()
                                requestDialog.show()
                                // id and pid come from the row captured when the delete button was
                                // tapped.
                                val map =
                                    mutableMapOf("id" to dataList[i].id.toString(), "pid" to dataList[i].pid.toString())
                                launch({
                                    modelLoader.delComment(
                                        map
                                    )
                                    ToastUtils.showShort("删除成功")
                                    // After a delete, paging restarts at page 1 with the
                                    // end-of-data flag cleared, so the list reloads from the top
                                    // and the count is fetched again.
                                    page = 1
                                    srlAsi.resetNoMoreData()
                                    getAnswerCount()
                                    requestList()
                                    requestDialog.dismiss()
                                }, {
                                    ToastUtils.showShort(it.msg)
                                    requestDialog.dismiss()
                                })
                            }
                        })
                        .create()
                        .show()
                }
                R.id.tvBtnReply -> {
                    // Each field is read with !!, so a row missing any of these values throws
                    // instead of opening the popup.
                    pId = dataList[i].id!!
                    qId = dataList[i].qId!!
                    aId = dataList[i].aId!!
                    userId = dataList[i].userId!!
                    commentNickname = dataList[i].nickname!!
                    showReplyDialog()
                }

            }
        }

        //点击图片查看大图
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                jupActivity(imgPosition, list)
            }

        })
    }

    @SuppressLint("SetTextI18n")
    fun showReplyDialog() {
        // A new view is inflated each time, and handleReplyView wires it before the popup exists.
        // replyPopWindow is assigned before the user can tap close or confirm.
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_reply, null)
        handleReplyView(contentView)
        // The popup fills the screen and ignores outside touches, so only the close button or a
        // successful reply dismisses it.
        replyPopWindow = CustomPopWindow.PopupWindowBuilder(this)
            .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
            .setBgDarkAlpha(0.7f) // 控制亮度
            .enableOutsideTouchableDissmiss(false) //是否点击外部消失
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) // 设置宽高
            .create()
            .showAtLocation(contentView, Gravity.BOTTOM, 0, 0)

    }

    private fun handleReplyView(contentView: View) {
        contentView.findViewById<ImageView>(R.id.ivBtnClose).setOnClickListener {
            Log.e("replyPopWindow", "close ")
            replyPopWindow?.dissmiss()
        }
        // Drops pictures left over from an earlier popup; imageAdapter draws this same list.
        imageList.clear()
        val etContent = contentView.findViewById<ScrollEditText>(R.id.tvReplyContent)
        val userName = SPUtils.getInstance().getValue("NICK_NAME", "")
        etContent.hint = "$userName  回复  $commentNickname"
        contentView.findViewById<RecyclerView>(R.id.rvImg).apply {
            layoutManager = GridLayoutManager(mContext, 3)
            adapter = imageAdapter
            addItemDecoration(
                DividerGridItemDecoration(
                    3,
                    ConvertUtils.dp2px(10f), false
                )
            )
            isNestedScrollingEnabled = false
        }

        // The add tile asks for permissions first; the picker opens only once they are granted.
        imageAdapter.setSelectImage {
            requestPermissions()
        }
        val cbAnonymity = contentView.findViewById<CheckBox>(R.id.cbAnonymity)
        contentView.findViewById<TextView>(R.id.tvReplyConfirm).setOnClickListener {
            val content = etContent.text.toString()
            // Blank input is rejected, and so is anything longer than 2000 characters; exactly
            // 2000 passes.
            if (content.isNullOrEmpty()) {
                ToastUtils.showShort("请输入回复内容")
                return@setOnClickListener
            }
            if (content.length > 2000) {
                ToastUtils.showShort("回复内容不能超过2000字")
                return@setOnClickListener
            }
            val isAnon = if (cbAnonymity.isChecked) 1 else 0

            requestDialog.show()
            launch({
                // Pictures upload one at a time inside the coroutine before addComment runs. A
                // null URL is skipped, so img can list fewer URLs than were picked.
                val imgListString = mutableListOf<String>()
                if (imageList.size > 0) {
                    imageList.forEach {
                        val file = File(it)
                        val requestFile: RequestBody =
                            RequestBody.create(MediaType.parse("image/*"), file)
                        val parameter = MultipartBody.Part.createFormData("photo", file.name, requestFile)
                        // Sent as a text part alongside each photo, with the same value every
                        // time.
                        val sy: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "0")
                        modelLoader.imgUpload(sy, parameter)?.let { url ->
                            imgListString.add(url)
                        }
                    }
                }

                val map = mutableMapOf(
                    "q_id" to qId.toString(),
                    "a_id" to aId.toString(),
                    "pid" to pId.toString(),
                    "content" to content,
                    "video" to "",
                    "is_anonymity" to isAnon.toString()
                )
                // img is added only when at least one upload returned a URL. URLs are
                // comma-joined, so two uploads give "url1,url2".
                if (imgListString.size > 0) {
                    map["img"] = imgListString.joinToString(",")
                }
                modelLoader.addComment(map)
                ToastUtils.showShort("回复成功")
                etContent.setText("")
                imageList.clear()
                imageAdapter.notifyDataSetChanged()
                // replyPopWindow is set in showReplyDialog before confirm can be tapped.
                replyPopWindow!!.dissmiss()
                requestDialog.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
        }
    }

    /**
     * position is the tapped image's index in commentImgList. Each path is turned into a media
     * Uri; an empty list shows nothing.
     */
    fun jupActivity(position: Int, commentImgList: List<String>?) {
        val uriList = ArrayList<Uri>()
        if (commentImgList!!.isNotEmpty()) {
            commentImgList.forEach {
                val uri = UriUtil.getMediaUriFromPath(it)
                uriList.add(uri)
            }
            iwHelper!!.show(uriList, position)
        }
    }

    private fun initSrl() {
        // Refresh resets both page and the end-of-data flag so that load-more works again
        // afterwards.
        srlAsi.setOnRefreshListener {
            page = 1
            srlAsi.resetNoMoreData()
            requestList()
        }
        // Uses page as left by the last successful requestList.
        srlAsi.setOnLoadMoreListener {
            requestList()
        }
    }

    fun requestList() {
        // Written on every call because page changes between calls.
        requestMap["page"] = page.toString()
        requestDialog.show()
        launch({
            val list = modelLoader.commentList(
                requestMap
            )
            // Old rows are cleared only when the response arrives, so they stay on screen while
            // page 1 loads.
            if (page == 1) dataList.clear()
            list?.also {
                dataList.addAll(it)
                // A short page marks the end. If PAGE_COUNT were 10 and 7 rows came back,
                // load-more would be disabled.
                if (it.size < YJJConfig.PAGE_COUNT) srlAsi.setNoMoreData(true)
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            srlAsi.finishRefresh()
            srlAsi.finishLoadMore()
            // Runs only on success, including when the list is null. A failed call leaves page
            // unchanged, so the next attempt asks for the same page.
            page++
        }, {
            requestDialog.dismiss()
            srlAsi.finishRefresh()
            srlAsi.finishLoadMore()
            ToastUtils.showShort(it.msg)
        })
    }

    companion object {
        /**
         * Used both as the permission request code and as the picker's request code.
         */
        const val PHOTO_REQUEST_CODE = 0x01
    }

    private fun uploadImage() {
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

    private fun requestPermissions() {
        val permission = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // If any of the three permissions is missing, they are requested; the outcome arrives in
        // onRequestPermissionsResult, which opens the picker.
        if (!EasyPermissions.hasPermissions(this, *permission)) {
            EasyPermissions.requestPermissions(this, "需要相关权限", PHOTO_REQUEST_CODE, *permission)
        } else {
            uploadImage()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // The picker opens only when nothing was denied. This check does not look at
        // requestCode.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            uploadImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the picker's request code, and only when the pick succeeded and returned
        // data.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            val imagePathList = Matisse.obtainPathResult(data)
            requestDialog.show()
            /**
             * Rxjava压缩图片
             */
            Flowable.just(imagePathList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map { list: List<String> ->
                    return@map Luban.with(mContext)
                        .load(list)
                        .setTargetDir(mContext.getExternalFilesDir("上传图片").path)
                        .get()
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Appends to the earlier picks; maxSelectable keeps the total at or below
                    // three.
                    imageList.addAll(it.map { img -> img.path })
                    imageAdapter.notifyDataSetChanged()
                    requestDialog.dismiss()
                }, {
                    ToastUtils.showShort("文件获取失败")
                    requestDialog.dismiss()
                })
        }
    }

}
