/*
 * Shows the member's profile: avatar, nickname and a masked phone number. The profile is fetched
 * from the server again on every onStart, and tapping a row opens an editor for that field.
 * Tapping the avatar row checks for storage and camera permissions, then opens a single-image
 * picker that can also take a photo. The picked image is compressed on an IO thread and uploaded
 * as multipart, and the returned URL is saved as the member's header and cached. Both network
 * calls go through launch with a success block and an error block, and each block dismisses its
 * own loading dialog.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.SPUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_user_info.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban

class UserInfoActivity : BaseActivity() {

    companion object {
        /**
         * Shared by the permission request and the picker, so onActivityResult acts only on
         * results that carry this code.
         */
        const val PHOTO_REQUEST_CODE = 1
    }

    override fun getLayoutId() = R.layout.activity_user_info

    override fun initView() {
        tvTitleBar.text = "个人资料"
        viewClick()
    }

    override fun onStart() {
        super.onStart()
        // Because this runs in onStart, coming back from the nickname or phone editor reloads the
        // profile and shows the edited values.
        requestDialog.show()
        launch({
            val data = modelLoader.memberIndex()
            // If memberIndex returns null, the views keep their old text, but the dialog is still
            // dismissed below.
            data?.apply {
                GlideUtils.loadImage(mContext, this.header, ivAuiHeaderImg)
                tvNickName.text = this.nickname
                // mask the middle four digits of the phone number
                tvAuiPhone.text = this.phone!!.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
            }
            requestDialog.dismiss()
        },{
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
        flAusBtnHeader.setOnClickListener {
            requestPermissions()
        }
        flAuiBtnNickname.setOnClickListener {
            val intent = Intent(mContext, UpdateUserInfoActivity::class.java)
            // Passes the nickname exactly as it is shown on screen.
            intent.putExtra("nickname",tvNickName.text.toString())
            startActivity(intent)
        }
        flAuiBtnPhone.setOnClickListener {
            val intent = Intent(mContext, UpdatePhoneActivity::class.java)
            // This is the masked text on screen, so for 13812345678 the editor receives
            // "138****5678", not the full number.
            intent.putExtra("phone",tvAuiPhone.text.toString())
            startActivity(intent)
        }
    }

    private fun uploadImage() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .showSingleMediaType(true)
            .maxSelectable(1)
            .gridExpectedSize(ConvertUtils.dp2px(150f))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Dracula)
            .imageEngine(Glide4Engine())
            .capture(true)
            .captureStrategy(
                CaptureStrategy(true, "com.nordeza.app.util.TakePhotoFileProvider")
            )
            .forResult(PHOTO_REQUEST_CODE)
    }

    private fun requestPermissions() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // If every permission is already granted, the picker opens at once. Otherwise the system
        // prompt is shown, and onRequestPermissionsResult opens the picker once the user has
        // granted them.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                this,
                "需要相关权限",
                PHOTO_REQUEST_CODE,
                *perms
            )
        } else {
            uploadImage()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to EasyPermissions so its callbacks run. Whether the picker opens
        // is decided separately below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Any single denial skips the picker, and so does an empty grantResults array.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            uploadImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            requestDialogBg.show()
            // Only the first path is read, because maxSelectable(1) allows one image.
            val imgPath = Matisse.obtainPathResult(data)[0]
            Flowable.just(imgPath)
                .subscribeOn(Schedulers.io())
                .map {
                    // get() compresses synchronously, which is why this map runs on
                    // Schedulers.io(). The output is written to the app's external files folder
                    // "上传图片".
                    Luban.with(mContext)
                        .load(it)
                        .setTargetDir(mContext.getExternalFilesDir("上传图片").path)
                        .get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Luban returns a list with one file per input, and one path went in, so index
                    // 0 is the compressed image.
                    val file = File(it[0].path)
                    val requestFile =
                        RequestBody.create(MediaType.parse("image/*"), file)
                    val body =
                        MultipartBody.Part.createFormData("photo", file.name, requestFile)
                    // A constant plain-text part "0" is sent with the photo part.
                    val descriptor = RequestBody.create(MediaType.parse("text/plain"), "0")
                    launch({
                        val imgUrl = modelLoader.imgUpload(descriptor, body)
                        // If the upload returns a null URL, the profile and the "MY_HEADER" cache
                        // are not updated, but the dialog is dismissed and the success toast still
                        // appears.
                        imgUrl?.apply {
                            modelLoader.memberSaveInformation(mutableMapOf("header" to imgUrl))
                            SPUtils.getInstance().putValue("MY_HEADER", imgUrl)
                        }
                        requestDialogBg.dismiss()
                        ToastUtils.showShort("提交成功，审核中…")
                    },{
                        ToastUtils.showShort(it.msg)
                        requestDialogBg.dismiss()
                    })
                }, {
                    // Any error from reading the path or compressing the image ends up here, with
                    // a single generic message.
                    ToastUtils.showShort("文件获取失败")
                    requestDialogBg.dismiss()
                })
        }
    }

}
