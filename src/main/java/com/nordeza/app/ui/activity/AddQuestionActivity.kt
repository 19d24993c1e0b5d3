/*
 * Builds the form for posting a question: a category chosen from a list loaded at start, a title,
 * an optional points reward, body text, up to nine compressed images and one video. To attach
 * media, the code calls requestPermissions, which opens the Matisse picker at once or waits for
 * onRequestPermissionsResult, and the picker's result arrives in onActivityResult, which fills
 * imageList or the video path. On submit, the fields are checked in order and then one launch
 * block uploads the video and each image. It puts the returned URLs into submitParams and sends
 * the form with releaseQuestion.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.ClassifyBean
import com.nordeza.app.bean.MemberIndexBean
import com.nordeza.app.expansion.onClick
import com.nordeza.app.ui.adapter.SelectImageAdapter
import com.nordeza.app.util.DividerGridItemDecoration
import com.nordeza.app.util.FileSizeUtil
import com.nordeza.app.util.Glide4Engine
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_add_question.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban

class AddQuestionActivity : BaseActivity() {
    companion object {
        /**
         * Each request code is used three times: as the permission request code, as the Matisse
         * result code and as the dispatch key in onRequestPermissionsResult and onActivityResult,
         * so one value carries a photo or video request through all three steps.
         */
        const val PHOTO_REQUEST_CODE = 99
        const val VIDEO_REQUEST_CODE = 88
    }

    /**
     * Stays 0 until a category is picked in the dialog, and the submit handler refuses any value
     * of 0 or less.
     */
    var classId = 0
    /**
     * classTxt is built from classList in the same order, so index i chosen in the dialog maps
     * straight back to classList[i] to find the id.
     */
    var classList: List<ClassifyBean>? = null
    var userInfo: MemberIndexBean? = null
    /**
     * Set to true once the video upload returns a URL.
     */
    var videoUpload = false

    private val imageList = mutableListOf<String>()

    /**
     * Created lazily so mContext is ready by first use; the cap of 9 matches uploadImage's
     * maxSelectable(9 - imageList.size), so with 4 images held the picker allows 5 more.
     */
    private val imageAdapter: SelectImageAdapter by lazy {
        SelectImageAdapter(mContext, imageList, 9)
    }
    /**
     * video holds the local file path and videoUrl holds the uploaded URL; keeping them apart lets
     * a retry after a failed release reuse the uploaded URL instead of sending the file again.
     */
    var video = ""
    var videoUrl = ""
    var classTxt = mutableListOf<String>()

    // 布局ID
    override fun getLayoutId(): Int {
        return R.layout.activity_add_question
    }

    // 初始化
    override fun initView() {
        tvTitleBar.text = "发布问答"
        // The error block is empty, so if loading fails, userInfo and classList stay null, the
        // balance text is not set and the category dialog opens with no items.
        launch({
            userInfo = modelLoader.memberIndex()
            userInfo?.apply {
                tvUserHaveJf.text = code.toString()
            }
            classList = modelLoader.qaClassList()
            classList?.forEach {
                classTxt.add(it.className!!)
            }
        }, {

        })
        // The reward field is locked until cbUserJf is checked, and unchecking clears it, so an
        // unchecked box always submits a reward of 0.
        etUserJf.isEnabled = false
        initImageAdapter()
        viewClick()
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
        tvCategory.setOnClickListener {
            MaterialDialog.Builder(mContext).items(classTxt)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        view: View?,
                        i: Int,
                        sequence: CharSequence?
                    ) {
                        tvCategory.text = sequence
                        classId = classList?.get(i)?.id!!
                    }
                }).show()
        }
        cbUserJf.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etUserJf.isEnabled = true
            } else {
                etUserJf.isEnabled = false
                etUserJf.setText("")
            }
        }
        tvQuestionBtnEnter.onClick {
            // Each check shows a toast and returns before any dialog or network call, in this
            // order: category, title, reward, content, then video file.
            if (classId <= 0) {
                ToastUtils.showShort("请选择分类！")
                return@onClick
            }
            val title = etTitle.text.toString()
            if (title.isEmpty()) {
                ToastUtils.showShort("请填写标题！")
                return@onClick
            } else if (title.length > 100) {
                ToastUtils.showShort("标题不能超过100字！")
                return@onClick
            }
            var userJf = 0
            if (cbUserJf.isChecked) {
                if (etUserJf.text.toString().isEmpty()) {
                    ToastUtils.showShort("请输入积分数量！")
                    return@onClick
                }
                userJf = etUserJf.text.toString().toInt()
                // While userInfo has not loaded in initView, no points are known and any reward
                // is refused.
                if (userJf > (userInfo?.code ?: 0)) {
                    ToastUtils.showShort("积分不足！")
                    return@onClick
                } else if (userJf < 0) {
                    ToastUtils.showShort("悬赏积分不能小于0！")
                    return@onClick
                }
            }
            val content = etContent.text.toString()
            if (content.isEmpty()) {
                ToastUtils.showShort("简介不能为空！")
                return@onClick
            } else if (content.length > 2000) {
                ToastUtils.showShort("简介不能超过2000字！")
                return@onClick
            }
            // 是否匿名 1是 0否
            val isAnonymity = if (cbIsAnonymity.isChecked) "1" else "0"
            // An insertion-ordered map; the "video" and "img" keys are added later inside launch,
            // after the uploads.
            val submitParams = linkedMapOf<String, String>()
            submitParams["class_id"] = classId.toString()
            submitParams["title"] = title
            submitParams["is_anonymity"] = isAnonymity
            submitParams["content"] = content
            submitParams["user_jf"] = userJf.toString()
            // Checked here, before the progress dialog shows, so a missing file stops the submit
            // without opening a dialog that would need dismissing.
            if (video.isNotEmpty() && !File(video).exists()) {
                ToastUtils.showShort("获取视频文件失败！")
                return@onClick
            }
            // This dialog is dismissed on both the success and the error path of the launch below.
            getRequestDialogBg().show()
            launch({
                // 视频上传
                if (video.isNotEmpty()) {
                    // A URL stored from an earlier attempt is reused, so only the first submit
                    // uploads the video.
                    if (videoUrl.isNotEmpty() || videoUrl.contains("^https")) {
                        submitParams["video"] = videoUrl
                    } else {
                        val videoFile: File = File(video)
                        val videoBodyFile: MultipartBody.Part = MultipartBody.Part.createFormData(
                            "audio", videoFile.name, RequestBody.create(
                                MediaType.parse("application/offset+octet-stream"), videoFile
                            )
                        )
                        val identification =
                            RequestBody.create(MediaType.parse("text/plain"), "0")
                        // If ossUpload returns null, no "video" key is added and the question is
                        // still released without it.
                        modelLoader.ossUpload(identification, videoBodyFile)?.let {
                            submitParams["video"] = it
                            videoUrl = it
                            videoUpload = true
                        }
                    }
                }
                // 图片上传
                if (imageList.size <= 0) {
                    submitParams["img"] = ""
                } else {
                    val uploadImgList = mutableListOf<String>()
                    // Images upload one by one in imageList order, and a null result is skipped,
                    // so "img" can hold fewer URLs than there are selected images.
                    imageList.forEach {
                        val imageFile = File(it)
                        val imageBodyFile: MultipartBody.Part = MultipartBody.Part.createFormData(
                            // 参数名称
                            "photo", imageFile.name, RequestBody.create(
                                // 参数格式
                                MediaType.parse("image/*"), imageFile
                            )
                        )
                        val identification =
                            RequestBody.create(MediaType.parse("text/plain"), "0")
                        modelLoader.imgUpload(identification, imageBodyFile)?.let { url ->
                            uploadImgList.add(url)
                        }
                    }
                    // Example: two uploaded URLs become "url1,url2"; if every upload returned
                    // null, the value is an empty string.
                    submitParams["img"] = uploadImgList.joinToString(",")
                }
                // 数据提交
                modelLoader.releaseQuestion(submitParams)
                // Reached only if every upload and releaseQuestion return without throwing;
                // otherwise the error block shows e.msg and the activity stays open with its state
                // kept.
                ToastUtils.showShort("发布成功，审核中…")
                getRequestDialogBg().dismiss()
                finish()
            }, { e ->
                ToastUtils.showShort(e.msg)
                getRequestDialogBg().dismiss()
            })
        }
        ivUpVideo.setOnClickListener {
            requestPermissions(VIDEO_REQUEST_CODE)
        }
        // Clearing both fields means the next submit sends no video, and the next chosen video is
        // uploaded fresh.
        ivIsiDelete.setOnClickListener {
            video = ""
            videoUrl = ""
            flVideo.visibility = View.GONE
            ivUpVideo.setImageResource(R.mipmap.up_video)
        }
        ivVideo.setOnClickListener {

        }
    }

    // 上传视频
    private fun uploadVideo() {
        // 跳转相册 筛选参数
        Matisse.from(this)
            .choose(MimeType.ofVideo())
            .countable(true)
            // 最多选择个数
            .maxSelectable(1)
            // 显示单一的媒体类型
            .showSingleMediaType(true)
            // 显示大小
            .gridExpectedSize(ConvertUtils.dp2px(150f))
            // 限制为竖屏
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            // 缩放大小
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Dracula)
            .imageEngine(Glide4Engine())
            // 允许拍摄，第二个参数是 FileProvider 的 authority
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.nordeza.app.util.TakePhotoFileProvider"))
            .forResult(VIDEO_REQUEST_CODE)
    }

    // 上传图片 多张
    private fun uploadImage() {
        // 跳转相册 筛选参数
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .showSingleMediaType(true)
            .countable(true)
            .maxSelectable(9 - imageList.size)
            // 显示大小
            .gridExpectedSize(ConvertUtils.dp2px(150f))
            // 限制为竖屏
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            // 缩放大小
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Dracula)
            .imageEngine(Glide4Engine())
            // 允许拍摄，第二个参数是 FileProvider 的 authority
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.nordeza.app.util.TakePhotoFileProvider"))
            .forResult(PHOTO_REQUEST_CODE)
    }

    /**
     * Storage and camera permissions are needed because the picker can read the gallery and also
     * capture with the camera.
     */
    private fun requestPermissions(requestCode: Int) {
        // 请求权限
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                this,
                "需要相关权限",
                requestCode,
                *perms
            )
        } else {
            // With every permission already granted, the matching picker opens at once; otherwise
            // the result comes back through onRequestPermissionsResult.
            if (requestCode == PHOTO_REQUEST_CODE) {
                uploadImage()
            } else if (requestCode == VIDEO_REQUEST_CODE) {
                uploadVideo()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so EasyPermissions can run its own callbacks for this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // 没有授予权限 则终止
        if (grantResults.isEmpty() || grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            return
        }
        if (requestCode == PHOTO_REQUEST_CODE) {
            uploadImage()
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            uploadVideo()
        }
    }

    private fun initImageAdapter() {
        // Three columns with 10dp gaps, matching the three-column count passed to the divider
        // decoration.
        rvQuestionImg.layoutManager = GridLayoutManager(mContext, 3)
        rvQuestionImg.adapter = imageAdapter
        rvQuestionImg.addItemDecoration(
            DividerGridItemDecoration(
                3,
                ConvertUtils.dp2px(10f),
                false
            )
        )
        rvQuestionImg.isNestedScrollingEnabled = false
        // The adapter's add-image slot starts the permission flow, which ends in uploadImage.
        imageAdapter.setSelectImage {
            requestPermissions(PHOTO_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a result code other than RESULT_OK, so neither branch runs
        // and nothing changes.
        when {
            requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK -> {
                data?.let {
                    val imgPath = Matisse.obtainPathResult(it)
                    getRequestDialog().show()
                    // Compression runs on the IO thread because Luban's get() works synchronously;
                    // the compressed copies are written to the app's external files folder, and
                    // their paths, not the originals, are added to imageList on the main thread.
                    Flowable.just(imgPath).subscribeOn(Schedulers.io()).map { images ->
                        // 压缩
                        Luban.with(mContext).load(images)
                            .setTargetDir(mContext.getExternalFilesDir("上传图片").path).get()
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe({ files ->
                        imageList.addAll(files.map { item -> item.path })
                        // The whole list is refreshed because several images can be appended at
                        // once.
                        imageAdapter.notifyDataSetChanged()
                        getRequestDialog().dismiss()
                    }, {
                        // Any error in picking or compressing discards the whole batch, and
                        // imageList is left as it was.
                        ToastUtils.showShort("文件获取失败")
                        getRequestDialog().dismiss()
                    })

                }
            }
            requestCode == VIDEO_REQUEST_CODE && resultCode == RESULT_OK -> {
                data?.let {
                    // Only the first path is taken, since uploadVideo allows one selection;
                    // videoUrl is cleared so the new file is uploaded instead of an old URL being
                    // reused.
                    video = Matisse.obtainPathResult(it)[0]
                    videoUrl = ""
                    if (File(video).exists()) {
                        // A file over the size limit clears video before returning, so nothing is
                        // attached and an earlier preview, if any, stays on screen.
                        val size = FileSizeUtil.getFileOrFilesSize(video, 3)
                        if (size > 25) {
                            video = ""
                            ToastUtils.showShort("文件大小不能超过25M")
                            return
                        }
                        // The thumbnail preview, the visible video frame and the swapped upload
                        // icon are undone by the delete button's handler.
                        ivVideo.setImageBitmap(
                            ThumbnailUtils.createVideoThumbnail(
                                video,
                                MediaStore.Video.Thumbnails.MINI_KIND
                            )
                        )
                        flVideo.visibility = View.VISIBLE
                        ivUpVideo.setImageResource(R.mipmap.up_re_video)
                    } else {
                        ToastUtils.showShort("文件获取失败")
                    }
                }
            }
        }
    }
}
