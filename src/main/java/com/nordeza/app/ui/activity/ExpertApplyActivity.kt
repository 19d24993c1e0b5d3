/*
 * Collects an emergency expert application (name, sex, birth month, work unit, years of work and
 * three photos) and submits it to the server. When the starting intent carries an ExpertDetailBean
 * whose id is above zero, initView fills the form from it and the submit button edits that record;
 * otherwise the submit button creates a new one. Each photo slot sets `type`, checks permissions
 * and opens the Matisse picker. onActivityResult then compresses the chosen image with Luban and
 * uploads it. The returned URL goes into the field that `type` selects, and submission is blocked
 * until all three URL fields hold a value.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.ExpertDetailBean
import com.nordeza.app.expansion.onClick
import com.nordeza.app.util.DateUtil
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.widget.ChooseTimeDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_expert_apply.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.EasyPermissions

import top.zibin.luban.Luban

class ExpertApplyActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_expert_apply

    /**
     * Set from the "data" extra. Non-null with an id above zero puts the screen into resubmission
     * mode, both for prefilling and for choosing editExpert over joinExpert.
     */
    private var oldDataBean: ExpertDetailBean? = null
    /**
     * Written by the sex dialog as position + 1, so the first item gives 1 and the second gives 2.
     */
    private var sex = 0 // 0 未知 1 男 2 女
    /**
     * Tells onActivityResult which slot the next uploaded photo fills. It must be set before the
     * picker opens, and any value other than 0 or 1 goes to the certificate slot.
     */
    private var type = 0 // 0 身份证正面 1 身份证反面 2 消防员技能证书
    /**
     * This and the next two fields hold server image URLs, from a prefill or from imgUpload. A
     * blank value means that photo is still missing and stops submission.
     */
    private var identity_card_front = ""
    private var identity_card_reverse = ""
    private var licence_number_electronic = ""

    override fun initView() {
        tvTitleBar.text = "应急专家入驻"
        // `as?` gives null when the extra is absent or of another type, which leaves the form
        // empty for a new application.
        oldDataBean = intent.getSerializableExtra("data") as? ExpertDetailBean
        oldDataBean?.let {
            if (it.id!! > 0) { // 重新提交
                // A non-empty review reason from the previous record is shown; otherwise a
                // reminder that the data must be genuine.
                if (it.reason != null && it.reason!!.isNotEmpty()) {
                    tvReason.text = it.reason
                } else {
                    tvReason.text = "填写资料必须真实有效，否则审核不通过！"
                }
                etRealName.setText(it.realName)
                sex = it.sex!!
                // Only 1 displays as male; any other stored value, such as 0, displays as female
                // while `sex` keeps the stored number.
                tvAasi1Sex.text = if (it.sex != 1) "女" else "男"
                // The birthday is stored in seconds and is scaled to milliseconds here. For
                // example, 946684800 becomes 946684800000, formatted with the same "yyyy-MM"
                // pattern that submission parses back.
                tvAasi1Birthday.text = TimeUtils.millis2String(1000 * it.birthday!!, "yyyy-MM")
                etUnit.setText(it.unit)
                etWorkYear.setText(it.wordYear!!.toString())
                // Copying the stored URLs lets a resubmission pass the three photo checks without
                // uploading again.
                identity_card_front = "${it.idFront}"
                identity_card_reverse = "${it.idBack}"
                licence_number_electronic = "${it.firefighterPhoto}"
                // Each stored image is loaded as a Bitmap into a SimpleTarget and set on its slot
                // view when ready.
                Glide.with(mContext).asBitmap().load(it.idFront)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            legalPersonFrontIv.setImageBitmap(resource)
                        }
                    })
                Glide.with(mContext).asBitmap().load(it.idBack)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            legalPersonBackIv.setImageBitmap(resource)
                        }
                    })
                Glide.with(mContext).asBitmap().load(it.firefighterPhoto)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            businessLicenseIv.setImageBitmap(resource)
                        }
                    })
            }
        }
        // Listeners are attached after prefilling, so the submit handler sees the prefilled
        // values.
        viewClick()
    }

    private fun viewClick() {
        // 用户协议
        tvUserProtocol.setOnClickListener {
            // ProtocolActivity chooses which agreement to show from the "code" extra.
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "userAgreement")
            startActivity(intent)
        }
        // 隐私政策
        tvPrivacy.setOnClickListener {
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "protocolAgreement")
            startActivity(intent)
        }
        // 点击返回
        ivTitleBarBtnBack.onClick { finish() }
        // 选择性别
        tvAasi1Sex.onClick {
            val data = listOf("男", "女")
            MaterialDialog
                .Builder(mContext)
                .items(data)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        itemView: View?,
                        position: Int,
                        text: CharSequence?
                    ) {
                        // Keeps the numeric code and the displayed text in step; picking the
                        // second entry stores 2.
                        sex = position + 1
                        tvAasi1Sex.text = text
                    }
                })
                .show()
        }

        // 身份证正面
        legalPersonFrontIv.setOnClickListener {
            // `type` is set before the permission request because the picker may only open later,
            // from onRequestPermissionsResult.
            type = 0
            requestPermissions()
        }

        // 身份证反面
        legalPersonBackIv.setOnClickListener {
            type = 1
            requestPermissions()
        }

        // 消防员技能证书
        businessLicenseIv.setOnClickListener {
            type = 2
            requestPermissions()
        }


        tvAasi1Birthday.onClick {
            // The callback writes the chosen text into the birthday view, and submission later
            // parses it with the "yyyy-MM" pattern.
            ChooseTimeDialog(
                mContext,
                R.style.Dialog,
                2
            ) {
                tvAasi1Birthday.text = it
            }.show()
        }

        // 提交申请
        tvAmeBtnEntry.onClick {
            val realName = etRealName.text.trim().toString()
            val sexText = tvAasi1Sex.text.toString().trim()
            val birthday = tvAasi1Birthday.text.toString().trim()
            val unit = etUnit.text.trim().toString()
            val wordYear = etWorkYear.text.trim().toString()

            // The checks run in form order. The first one that fails shows its toast and returns,
            // so no request is sent.
            if (realName.isBlank()) {
                ToastUtils.showShort("请填写姓名")
                return@onClick
            }
            // The displayed text is checked rather than `sex`, because both the dialog and the
            // prefill always set the text.
            if (sexText.isEmpty()) {
                ToastUtils.showShort("请选择性别")
                return@onClick
            }
            if (birthday.isEmpty()) {
                ToastUtils.showShort("请选择出生年月")
                return@onClick
            }
            if (unit.isBlank()) {
                ToastUtils.showShort("请填写就职单位")
                return@onClick
            }
            if (wordYear.isBlank()) {
                ToastUtils.showShort("请填写从业年限")
                return@onClick
            }
            if (identity_card_front.isBlank()) {
                ToastUtils.showShort("请上传身份证正面")
                return@onClick
            }
            if (identity_card_reverse.isBlank()) {
                ToastUtils.showShort("请上传身份证反面")
                return@onClick
            }
            if (licence_number_electronic.isBlank()) {
                ToastUtils.showShort("请上传消防员技能证书")
                return@onClick
            }

            // The birthday text is turned back into a timestamp by DateUtil, and contact_number is
            // always sent empty.
            val params = mutableMapOf(
                Pair("sex", sex.toString()),
                Pair("real_name", realName),
                Pair("unit", unit),
                Pair("word_year", wordYear),
                Pair("birthday", DateUtil.getTimestamp(birthday, "yyyy-MM")),
                Pair("contact_number", ""),
                Pair("id_front", identity_card_front),
                Pair("id_back", identity_card_reverse),
                Pair("firefighter_photo", licence_number_electronic)
            )

            // The progress dialog is shown before the request and dismissed in both the success
            // and error branches.
            requestDialogBg.show()
            launch({
                // Uses the same id-above-zero test as initView, so a prefilled form updates the
                // existing record.
                if (oldDataBean != null && oldDataBean?.id!! > 0) { // 重新提交
                    modelLoader.editExpert(params)
                } else {
                    modelLoader.joinExpert(params)
                }
                ToastUtils.showShort("申请已经提交，请等待管理员审核")
                requestDialogBg.dismiss()

                // Success opens the result page with type "expert" and empty credentials, and
                // finish removes this form from the back stack.
                val intent = Intent(mContext, ApplyResultActivity::class.java)
                intent.putExtra("type", "expert")
                intent.putExtra("user_name", "")
                intent.putExtra("password", "")
                startActivity(intent)
                finish()
            }, {
                // On failure the message from the error object is shown and the form stays open
                // for another try.
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })
        }
    }

    private fun openPhoto() {
        // Lets the user pick one image or take a photo through the file provider. The result
        // returns to onActivityResult under PHOTO_REQUEST_CODE.
        Matisse.from(this)
            .choose(MimeType.ofImage())//图片类型
            .maxSelectable(1)//可选的最大数
            .showSingleMediaType(true)
            .gridExpectedSize(ConvertUtils.dp2px(150f))//图片显示表格的大小
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)//缩放比例
            .theme(R.style.Matisse_Dracula)//主题  暗色主题 R.style.Matisse_Dracula
            .imageEngine(Glide4Engine())    // for glide-V4
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.nordeza.app.util.TakePhotoFileProvider"))
            .forResult(PHOTO_REQUEST_CODE)//请求码
    }

    /**
     * If any of the three permissions is missing, EasyPermissions asks for all of them under
     * PHOTO_REQUEST_CODE; otherwise the picker opens at once.
     */
    private fun requestPermissions() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, "需要相关权限", PHOTO_REQUEST_CODE, *perms)
        } else {
            openPhoto()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
        // The picker opens only when this request (code 1) was answered and no permission was
        // refused.
        if (requestCode == PHOTO_REQUEST_CODE && grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            openPhoto()
        }
    }

    /**
     * Shared by the permission request and the picker result, so both callbacks test the same
     * value, 1.
     */
    private val PHOTO_REQUEST_CODE = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or null data does nothing, so the slot keeps its earlier image and URL.
        if (requestCode == PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                requestDialogBg.show()
                // Only the first path is used, matching maxSelectable(1). Compression runs on the
                // io scheduler into an app-specific external folder, and the result is handled on
                // the main thread.
                Flowable.just(Matisse.obtainPathResult(data)[0])
                    .subscribeOn(Schedulers.io())
                    .map {
                        Luban.with(mContext)
                            .load(it)
                            .setTargetDir(mContext.getExternalFilesDir("上传图片").path)
                            .get()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ files ->
                        val file = File(files[0].path)
                        // Builds a multipart "photo" part from the compressed file, plus a
                        // plain-text part "0", and passes both to imgUpload.
                        val requestFile: RequestBody =
                            RequestBody.create(MediaType.parse("image/*"), file)
                        val body =
                            MultipartBody.Part.createFormData("photo", file.name, requestFile)
                        val sy = RequestBody.create(MediaType.parse("text/plain"), "0")

                        launch({
                            val url = modelLoader.imgUpload(sy, body)
                            // Only a non-null URL updates a slot. The preview shows the local
                            // compressed file while the field keeps the server URL, and a null
                            // result leaves the slot unchanged.
                            if (url != null) {
                                when (type) {
                                    0 -> {
                                        Glide.with(mContext).load(files[0].path)
                                            .into(legalPersonFrontIv)
                                        identity_card_front = url
                                    }
                                    1 -> {
                                        Glide.with(mContext).load(files[0].path)
                                            .into(legalPersonBackIv)
                                        identity_card_reverse = url
                                    }
                                    else -> {
                                        Glide.with(mContext).load(files[0].path)
                                            .into(businessLicenseIv)
                                        licence_number_electronic = url
                                    }
                                }
                            }
                            requestDialogBg.dismiss()
                        }, {
                            requestDialogBg.dismiss()
                        })
                    }, {
                        // Reached when reading the picked path or compressing the image fails; the
                        // dialog is dismissed so the screen stays usable.
                        ToastUtils.showShort("文件获取失败")
                        requestDialogBg.dismiss()
                    })
            }
        }
    }
}
