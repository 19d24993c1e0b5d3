/*
 * Lets a user write an answer to a question, attach up to six compressed photos and post it. The
 * question title and id arrive as intent extras in initView. Tapping the adapter's add tile runs
 * requestPermissions, which opens the Matisse picker at once or after the permission result.
 * onActivityResult then compresses the picked files with Luban off the main thread and appends
 * their paths to imageList. The submit handler checks the text, uploads each image in order, joins
 * the returned URLs and sends them with the answer fields in one addAnswer call.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.ui.adapter.SelectImageAdapter
import com.nordeza.app.util.DividerGridItemDecoration
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.SPUtils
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

class AnswerActivity : BaseActivity() {
    private var title = ""
    /**
     * Stays -1 when the "id" extra is missing, and is then sent as q_id "-1".
     */
    private var questionId = -1
    /**
     * Holds local paths of compressed images; the adapter, the picker limit and the upload loop
     * all read this one list.
     */
    private val imageList = mutableListOf<String>()

    /**
     * Built on first use in initRv; the 6 matches the picker and submit limits of six images.
     */
    private val imageAdapter: SelectImageAdapter by lazy {
        SelectImageAdapter(mContext, imageList, 6)
    }

    override fun getLayoutId() = R.layout.activity_answer

    override fun initView() {
        //标题栏
        findViewById<TextView>(R.id.tvTitleBar).text = "写回答"
        // The !! throws if the "title" extra is absent.
        title = intent.getStringExtra("title")!!
        findViewById<TextView>(R.id.tvTitle).text = title
        questionId = intent.getIntExtra("id", -1)

        initRv()

        viewClick()
    }

    private fun viewClick() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvFeedbackBtnEnter).setOnClickListener {
            // Trimmed so whitespace-only input counts as empty and outer spaces do not count
            // toward the 2000-character limit.
            val content = findViewById<ScrollEditText>(R.id.etFeedbackContent).text.toString().trim()

            if (content.isEmpty()) {
                ToastUtils.showShort("内容不能为空！")
                return@setOnClickListener
            }

            if (content.length > 2000) {
                ToastUtils.showShort("内容不能超过2000字！")
                return@setOnClickListener
            }

            // The picker already limits selection to the free slots; this check still blocks
            // submission if more than six paths are present.
            if (imageList.size > 6) {
                ToastUtils.showShort("图片不能超过6张！")
                return@setOnClickListener
            }

            requestDialogBg.show()
            launch({
                //图片上传
                val imgUrls = mutableListOf<String>()
                // Uploads run one after another; an image whose upload returns null is skipped, so
                // imgUrls can be shorter than imageList.
                imageList.forEachIndexed { _, image ->
                    val imgFile = File(image)
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), imgFile)
                    val body = MultipartBody.Part.createFormData("photo", imgFile.name, requestBody)
                    // Each file goes under the form field "photo" with a plain-text category part
                    // of "0".
                    val category = RequestBody.create(MediaType.parse("text/plain"), "0")
                    val imgUrl = modelLoader.imgUpload(category, body)
                    imgUrl?.let { imgUrls.add(it) }
                }

                // Falls back to 0 when no user id is stored.
                val userId = SPUtils.getInstance().getValue("USER_ID", 0)
                val isAnonymity = findViewById<CheckBox>(R.id.cbIsAnonymity).isChecked

                val map = mutableMapOf<String, String>(
                    "q_id" to "$questionId",//问题ID
                    "content" to content,//内容
                    "video" to "",//视频连接
                    "user_id" to "$userId",//用户ID
                    "is_anonymity" to if (isAnonymity) "1" else "0"//是否匿名 0.否 1.是
                )

                // Joins the URLs with commas, e.g. a, b, c become "a,b,c"; the img key is left out
                // when no upload returned a URL.
                if (imgUrls.size > 0) {
                    val stringBuilder = StringBuilder()
                    imgUrls.forEachIndexed { index, s ->
                        stringBuilder.append(s)
                        if (index != imgUrls.size - 1) stringBuilder.append(",")
                    }
                    map["img"] = stringBuilder.toString()
                }

                // The toast, dismissal and finish run only after addAnswer returns; the second
                // lambda passed to launch shows the error message and hides the dialog, leaving
                // the screen open.
                modelLoader.addAnswer(map)
                ToastUtils.showShort("发布成功，审核中…")
                requestDialogBg.dismiss()
                finish()

            }, {
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })
        }
    }

    private fun uploadImage() {
        // Selection is capped at the free slots: with 4 images already chosen, 6 - 4 = 2 more can
        // be picked; results return to onActivityResult under PHOTO_REQUEST_CODE.
        Matisse.from(this)
            .choose(MimeType.ofImage())//只显示图片
            .countable(true)//有序选择图片
            .showSingleMediaType(true)
            .maxSelectable(6 - imageList.size)//最大选择数量为剩余可选数量
            .gridExpectedSize(ConvertUtils.dp2px(150f))//图片显示表格的大小
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//图像选择和预览活动所需的方向
            .thumbnailScale(0.85f)//缩放比例
            .theme(R.style.Matisse_Dracula) // 主题  暗色主题 R.style.Matisse_Dracula
            .imageEngine(Glide4Engine())//加载方式
            .capture(true) // 是否提供拍照功能
            .captureStrategy(CaptureStrategy(true, "com.nordeza.app.util.TakePhotoFileProvider"))//存储到哪里
            .forResult(PHOTO_REQUEST_CODE)//请求码
    }

    private fun requestPermissions() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // With all three permissions held the picker opens now; otherwise the outcome arrives in
        // onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, "需要相关权限", PHOTO_REQUEST_CODE, *perms)
        } else {
            uploadImage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Opens the picker only when the result array is non-empty and holds no denial; an empty
        // array does nothing.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) uploadImage()
    }


    private fun initRv() {
        // Three columns with a 10dp gap, and nested scrolling turned off for the grid.
        findViewById<RecyclerView>(R.id.rvFeedback).layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.rvFeedback).adapter = imageAdapter
        findViewById<RecyclerView>(R.id.rvFeedback).addItemDecoration(DividerGridItemDecoration(3, ConvertUtils.dp2px(10f), false))
        findViewById<RecyclerView>(R.id.rvFeedback).isNestedScrollingEnabled = false

        // The adapter's select-image callback is the only way into the picker, and it always
        // passes the permission check.
        imageAdapter.setSelectImage {
            requestPermissions()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, missing data and other request codes are ignored.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            val result = Matisse.obtainPathResult(data)
            requestDialog.show()
            // Compression runs on the io scheduler and the list update comes back to the main
            // thread for the adapter. getExternalFilesDir returns null when external storage is
            // unavailable, so the !! then throws inside map and the error callback runs.
            Flowable.just(result)
                .subscribeOn(Schedulers.io())
                .map {
                    Luban.with(mContext)
                        .load(it)
                        .setTargetDir(mContext.getExternalFilesDir("上传图片")!!.path)
                        .get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ files: MutableList<File> ->
                    imageList.addAll(files.map { it.path })
                    // New paths are appended after existing ones, so repeated picks build up
                    // toward six.
                    imageAdapter.notifyDataSetChanged()
                    requestDialog.dismiss()
                }, {
                    // Any failure during compression leaves imageList unchanged.
                    ToastUtils.showShort("文件获取失败")
                    requestDialog.dismiss()
                })
        }
    }

    companion object {
        /**
         * Shared by the picker request and the permission request.
         */
        const val PHOTO_REQUEST_CODE = 1
    }
}
