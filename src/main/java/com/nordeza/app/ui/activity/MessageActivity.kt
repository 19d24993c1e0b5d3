/*
 * Lets the user write a message, attach up to six images and submit it. Tapping the grid's add
 * action checks storage and camera permissions and then opens the Matisse picker. Picked files
 * come back in onActivityResult, are compressed with Luban and added to imageList, which the grid
 * adapter shares. On submit, the text is checked, each image is uploaded in turn, and the returned
 * strings go to memberMessage with the text and stored user fields.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.ui.adapter.SelectImageAdapter
import com.nordeza.app.util.DividerGridItemDecoration
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.SPUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban

class MessageActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        tvTitleBar.text = "我要留言"
        initRv()
        viewClick()
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener { finish() }
        tvFeedbackBtnEnter.setOnClickListener {
            val content = etFeedbackContent.text.toString().trim()
            // The text is trimmed first, so leading and trailing spaces don't count toward the
            // 200-character limit.
            if (content.isEmpty()) {
                ToastUtils.showShort("内容不能为空！")
                return@setOnClickListener
            } else if (content.length > 200) {
                ToastUtils.showShort("内容不能超过200字！")
                return@setOnClickListener
            }

            if (imageList.size > 6) {
                ToastUtils.showShort("图片不能超过6张！")
                return@setOnClickListener
            }
            requestDialogBg.show()
            // The first block does the uploads and the submit; the second gets a failure, shows
            // its msg and hides the dialog without closing the screen.
            launch({
                val imgList = mutableListOf<String>()
                for (item in imageList) {
                    val file = File(item)
                    val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                    // Each image is sent as its own multipart request under the form field photo,
                    // with an extra text part holding 0.
                    val part = MultipartBody.Part.createFormData("photo", file.name, reqFile)
                    val sy =
                        RequestBody.create(MediaType.parse("text/plain"), "0")
                    val imgUpload = modelLoader.imgUpload(sy, part)
                    // A null upload result is skipped instead of failing the submit, so fewer
                    // images than were picked may be attached.
                    if (null != imgUpload) {
                        imgList.add(imgUpload)
                    }
                }
                val phone = "${SPUtils.getInstance().getValue("USER_NAME", "")}"
                // realName falls back to the stored USER_NAME value, which is itself empty when
                // unset.
                val realName = "${SPUtils.getInstance().getValue("REAL_NAME", phone)}"
                val params = mutableMapOf<String, String>(
                    "content" to content,
                    "real_name" to realName,
                    "phone" to phone
                )
                // Returned values are joined with commas, e.g. a and b give img=a,b; the key is
                // left out when nothing was uploaded.
                if (imgList.size > 0) {
                    params["img"] = imgList.joinToString(",")
                }
                modelLoader.memberMessage(params)
                ToastUtils.showShort("提交成功")
                requestDialogBg.dismiss()
                finish()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })
        }
    }

    /**
     * Lazy, so the adapter is built on first use in initRv; it holds imageList itself, so adding
     * paths and calling notifyDataSetChanged refreshes the grid.
     */
    private val imageAdapter by lazy { SelectImageAdapter(mContext, imageList, 6) }
    private val imageList = arrayListOf<String>()

    private fun initRv() {
        rvFeedback.layoutManager = GridLayoutManager(mContext, 3)
        rvFeedback.adapter = imageAdapter
        rvFeedback.addItemDecoration(
            DividerGridItemDecoration(3, ConvertUtils.dp2px(10f), false)
        )
        // Nested scrolling is off so the grid scrolls with its parent.
        rvFeedback.isNestedScrollingEnabled = false
        imageAdapter.setSelectImage {
            requestPermissions()
        }
    }

    /**
     * The picker allows only what remains of six: with two images already chosen, at most four
     * more can be picked.
     */
    private fun uploadImage() {
        Matisse.from(this@MessageActivity) //选择图片
            .choose(MimeType.ofImage()) //是否显示选择数量
            .countable(true) //当只选择照片时 是否显示gif图片
            .showSingleMediaType(true)
            .maxSelectable(6 - imageList.size) //显示尺寸
            .gridExpectedSize(ConvertUtils.dp2px(150f)) //屏幕方向
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //屏幕放缩
            .thumbnailScale(0.85f) //选择框主题色
            .theme(R.style.Matisse_Dracula) //图片加载引擎
            .imageEngine(Glide4Engine())
            .capture(true)
            .captureStrategy(
                CaptureStrategy(
                    true,
                    "com.nordeza.app.util.TakePhotoFileProvider"
                )
            )
            .forResult(PHOTO_REQUEST_CODE)
    }


    private fun requestPermissions() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // If every permission is already granted, the picker opens at once; otherwise the answer
        // arrives in onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            // 没有权限，申请权限，
            EasyPermissions.requestPermissions(this, "需要相关权限", PHOTO_REQUEST_CODE, *perms)
        } else {
            uploadImage()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // The picker opens only if at least one result came back and none was denied.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            uploadImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the picker or returning no data leaves imageList unchanged.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
            val paths = Matisse.obtainPathResult(data)
            requestDialog.show()
            // The whole path list is compressed on the io scheduler, and the new paths are added
            // on the main thread; any error, including a null external directory, shows a toast
            // and closes the dialog.
            Flowable.just(paths)
                .subscribeOn(Schedulers.io())
                .map { imgPath ->
                    Luban.with(mContext).load(imgPath)
                        .setTargetDir(mContext.getExternalFilesDir("上传图片")!!.path).get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ images ->
                    imageList.addAll(images.map { it.path })
                    imageAdapter.notifyDataSetChanged()
                    requestDialog.dismiss()
                }, {
                    ToastUtils.showShort("文件获取失败")
                    requestDialog.dismiss()
                })
        }
    }

    companion object {
        const val PHOTO_REQUEST_CODE = 1
    }
}
