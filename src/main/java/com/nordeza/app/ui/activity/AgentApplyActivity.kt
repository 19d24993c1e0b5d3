/*
 * Runs an agent application form: company name, tax code, contact name, phone, service areas and
 * four photos, which are submitted as one map of strings. When started with an AgentDetailBean
 * whose id is positive, it prefills the fields and photo URLs from it and later submits through
 * editAgent instead of joinAgent. Each photo tap stores a slot number in type, then goes through
 * the permission check, the Matisse picker, onActivityResult, Luban compression on an IO thread
 * and an upload, and the returned URL is written into the field for that slot. Service areas are
 * fetched once into serverAreaList and picked in a full-screen popup where the entry named 全国
 * excludes all others; confirming joins the chosen ids and names into comma-separated strings.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AgentDetailBean
import com.nordeza.app.bean.LoginAreaBean
import com.nordeza.app.expansion.onViewClick
import com.nordeza.app.ui.adapter.ServerAreaAdapter
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.widget.CustomPopWindow
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import pub.devrel.easypermissions.EasyPermissions

import top.zibin.luban.Luban

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AgentApplyActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_agent_apply
    /**
     * Replaced each time buildServiceAreaDialog runs, so the cancel and confirm handlers of the
     * current popup can dismiss it.
     */
    private var mCustomPopWindow: CustomPopWindow? = null
    /**
     * Non-null with a positive id means the submit goes through editAgent; null leaves the form
     * empty and the submit goes through joinAgent.
     */
    internal var oldDataBean: AgentDetailBean? = null
    /**
     * Photo slot awaiting a picker result: 0 ID front, 1 ID back, 2 licence, 3 business photo. It
     * is read only after the upload finishes, and any value other than 0 to 2 lands in the
     * business photo slot.
     */
    internal var type = 0
    /**
     * Also the adapter's backing list, and it survives popup reopenings, so select and disable
     * flags persist between openings.
     */
    private val serverAreaList = arrayListOf<LoginAreaBean>()//服务区域
    /**
     * Comma-joined ids of the last confirmed selection, e.g. "3,7". A blank value blocks
     * submission, and the value is used to preselect entries when the list is first loaded.
     */
    internal var serviceAreaId = ""//服务区域
    /**
     * Area names joined in the same order as serviceAreaId; sent as service_area and shown in
     * tvServiceArea.
     */
    internal var serviceAreaName = ""//服务区域


    override fun initView() {

        findViewById<TextView>(R.id.tvTitleBar).text = "代理商入驻"

        // as? yields null for a missing or differently typed extra instead of throwing.
        oldDataBean = intent.getSerializableExtra("data") as? AgentDetailBean
        oldDataBean?.let {data->
            if (data.id!! > 0) {
                // Shows the server's reason when it is non-empty, otherwise a fixed notice.
                if (data.reason != null && data.reason!!.isNotEmpty())
                    findViewById<TextView>(R.id.tvReason).text = data.reason
                else
                    findViewById<TextView>(R.id.tvReason).text = "填写资料必须真实有效，否则审核不通过！"
                serviceAreaId = data.serviceAreaId.toString()
                serviceAreaName = data.serviceArea.toString()
                findViewById<EditText>(R.id.etCompanyName).setText(data.companyName)
                findViewById<EditText>(R.id.etTaxCode).setText(data.taxCode)
                findViewById<EditText>(R.id.etRealName).setText(data.realName)
                findViewById<EditText>(R.id.etContactNumber).setText(data.contactNumber)
                findViewById<TextView>(R.id.tvServiceArea).text = serviceAreaName
                // Keeping the existing URLs lets a resubmission without new photos pass the empty
                // checks and send the old ones.
                identityCardFront = data.idFront.toString()
                identityCardReverse = data.idBack.toString()
                businessLicence = data.licensePhoto.toString()
                businessPhoto = data.businessPhoto.toString()
                // Loaded as a bitmap into a SimpleTarget, and the result is set on the view by
                // hand.
                Glide.with(mContext).asBitmap().load(data.idFront)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            findViewById<ImageView>(R.id.legalPersonFrontIv).setImageBitmap(resource)
                        }
                    })
                Glide.with(mContext).asBitmap().load(data.idBack)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            findViewById<ImageView>(R.id.legalPersonBackIv).setImageBitmap(resource)
                        }
                    })
                Glide.with(mContext).asBitmap().load(data.licensePhoto)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            findViewById<ImageView>(R.id.businessLicenseIv).setImageBitmap(resource)
                        }
                    })
                Glide.with(mContext).asBitmap().load(data.businessPhoto)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            findViewById<ImageView>(R.id.businessPhotoTv).setImageBitmap(resource)
                        }
                    })
            }
        }
        viewClick()

    }

    /**
     * All four photo views share one picker flow, distinguished only by the type value each one
     * sets.
     */
    private fun viewClick() {
        findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener {
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "agentAgreement")
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).onViewClick {
            finish()
        }
        findViewById<TextView>(R.id.tvServiceArea).setOnClickListener {
            //服务区域
            showServiceDialog()
        }
        // type must be set before requestPermissions, because the upload result handler reads it
        // later, after the picker returns.
        findViewById<ImageView>(R.id.legalPersonFrontIv).onViewClick {
            //身份证正面
            type = 0
            requestPermissions()
        }
        findViewById<ImageView>(R.id.legalPersonBackIv).onViewClick {
            //身份证反面
            type = 1
            requestPermissions()
        }
        findViewById<ImageView>(R.id.businessLicenseIv).setOnClickListener {
            //营业执照
            type = 2
            requestPermissions()
        }
        findViewById<ImageView>(R.id.businessPhotoTv).setOnClickListener {
            //营业照片
            type = 3
            requestPermissions()
        }
        // Validation runs in a fixed order and stops at the first failure with a toast; the
        // business photo is not checked, so it may be sent empty.
        findViewById<TextView>(R.id.tvAmeBtnEntry).onViewClick {
            //确定
            val name = findViewById<EditText>(R.id.etCompanyName).text.trim().toString()
            if (name.isBlank()) {
                ToastUtils.showShort("请填写企业名称")
                return@onViewClick
            }
            val taxCode = findViewById<EditText>(R.id.etTaxCode).text.trim().toString()
            if (taxCode.isBlank()) {
                ToastUtils.showShort("请填写企业统一社会信用代码")
                return@onViewClick
            }
            val realName = findViewById<EditText>(R.id.etRealName).text.trim().toString()
            if (realName.isBlank()) {
                ToastUtils.showShort("请填写联系人")
                return@onViewClick
            }
            val phone = findViewById<EditText>(R.id.etContactNumber).text.trim().toString()
            if (phone.isBlank()) {
                ToastUtils.showShort("请填写联系电话")
                return@onViewClick
            }
            // Beyond non-blank, the phone must pass RegexUtils.isMobileSimple.
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("请填写正确的手机号码")
                return@onViewClick
            }
            if (serviceAreaId.isBlank()) {
                ToastUtils.showShort("请选择服务区域")
                return@onViewClick
            }

            if (identityCardFront.isEmpty()) {
                ToastUtils.showShort("身份证正面不能为空！")
                return@onViewClick
            }
            if (identityCardReverse.isEmpty()) {
                ToastUtils.showShort("身份证背面不能为空！")
                return@onViewClick
            }

            if (businessLicence.isEmpty()) {
                ToastUtils.showShort("请上传营业执照")
                return@onViewClick
            }

            if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
                ToastUtils.showShort("请认真阅读并同意《代理商入驻协议》")
                return@onViewClick
            }

            // The loading dialog is dismissed in both the success and the failure lambda.
            requestDialogBg.show()
            // Photo values are the URLs returned by imgUpload, not local paths.
            val map = mutableMapOf<String, String>().apply {
                this["company_name"] = name
                this["tax_code"] = taxCode
                this["real_name"] = realName
                this["contact_number"] = phone
                this["service_area_id"] = serviceAreaId
                this["service_area"] = serviceAreaName
                this["license_photo"] = businessLicence
                this["id_front"] = identityCardFront
                this["id_back"] = identityCardReverse
                this["business_photo"] = businessPhoto
            }
            launch({
                // Edit versus create is decided by the same id test used for prefilling.
                if (oldDataBean != null && oldDataBean!!.id!! > 0) {
                    modelLoader.editAgent(map)
                } else {
                    modelLoader.joinAgent(map)
                }

                ToastUtils.showShort("申请已经提交，请等待管理员审核")
                requestDialogBg.dismiss()
                // Opens the result screen with type "agent" and empty credential extras.
                val intent = Intent(mContext, ApplyResultActivity::class.java)
                intent.putExtra("type", "agent")
                intent.putExtra("user_name", "")
                intent.putExtra("password", "")
                startActivity(intent)
                // Finishing means back from the result screen does not return to the filled form.
                finish()
            }, {
                // The failure lambda receives an object whose msg is shown as a toast.
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })

        }
    }


    /**
     * 显示服务区域选择弹窗
     */
    private fun showServiceDialog() {
        // The list is fetched only while empty, so a failed or null fetch leaves it empty and the
        // next tap tries again.
        if (serverAreaList.size == 0) {

            requestDialogBg.show()
            launch({
                val serverAreaListTemp = modelLoader.getArea(mutableMapOf<String, String>().apply {
                    this["id"] = "0"
                })//服务区域
                // Preselects entries from the confirmed ids, e.g. "3,7" marks the areas whose
                // areaId is 3 or 7.
                var areaList = serviceAreaId.split(",")
                serverAreaListTemp?.let {
                    for (bean in it) {
                        if (areaList.contains(bean.areaId.toString()))
                            bean.select = true
                    }
                    // Filled before the popup is built, because the adapter is bound to this same
                    // list.
                    serverAreaList.addAll(it)
                    buildServiceAreaDialog()
                }
                requestDialogBg.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })
        } else {
            buildServiceAreaDialog()
        }


    }

    //服务区域adapter
    private val serverAreaAdapter: ServerAreaAdapter by lazy {
        ServerAreaAdapter(R.layout.item_server_area, serverAreaList)
    }

    /**
     * Each call inflates a fresh view and popup but reuses the lazy adapter and the shared list.
     */
    private fun buildServiceAreaDialog() {
        val mView = LayoutInflater.from(mContext).inflate(R.layout.server_area, null)
        mView.findViewById<ImageView>(R.id.btnCancel).setOnClickListener {//关闭
            // Closing without confirming restores each select flag from the last confirmed
            // serviceAreaId, which discards unconfirmed taps, and the disable flags to match.
            val areaList = serviceAreaId.split(",")
            for (server in serverAreaList) {
                server.select = areaList.contains(server.areaId.toString())
            }
            val national = serverAreaList.any { it.areaName == "全国" && it.select }
            val others = serverAreaList.any { it.areaName != "全国" && it.select }
            // Example: if only 全国 was confirmed, national is true and others false, so 全国 stays
            // enabled and every other entry is disabled.
            for (server in serverAreaList) server.disable = if (server.areaName == "全国") others else national
            mCustomPopWindow?.dissmiss()
        }
        mView.findViewById<TextView>(R.id.tvTitleBar).text = "服务区域选择"
        // Rebuilds both strings from the select flags in list order.
        mView.findViewById<TextView>(R.id.tvBtnServerArea).setOnClickListener {//确定
            serviceAreaId = ""
            serviceAreaName = ""
            for (area in serverAreaList) {
                if (area.select) {
                    serviceAreaId += area.areaId.toString() + ","
                    serviceAreaName += area.areaName + ","
                }
            }
            // Strips the trailing comma, e.g. "3,7," becomes "3,7". With nothing selected both
            // stay empty and the area label is cleared.
            if (serviceAreaId.isNotEmpty()) {
                serviceAreaId = serviceAreaId.substring(0, serviceAreaId.length - 1)
                serviceAreaName = serviceAreaName.substring(0, serviceAreaName.length - 1)
            }
            findViewById<TextView>(R.id.tvServiceArea).text = serviceAreaName
            mCustomPopWindow?.dissmiss()
        }
        val serverAreaRv = mView.findViewById<RecyclerView>(R.id.rvArea)
        // Areas are laid out in three columns.
        serverAreaRv.setLayoutManager(GridLayoutManager(mContext, 3))
        serverAreaRv.adapter = serverAreaAdapter
        // The default layout is shown when the list is empty.
        serverAreaAdapter.setEmptyView(R.layout.layout_rv_default, serverAreaRv)
        serverAreaAdapter.notifyDataSetChanged()
        //服务区域点击
        serverAreaAdapter.setOnItemClickListener { _, _, position ->
            if (serverAreaList[position].disable)//禁用
                return@setOnItemClickListener

            // Toggles the tapped entry first; the branches below then fix the other entries
            // according to its new state.
            serverAreaList[position].select = !serverAreaList[position].select
            // Selecting 全国 selects only it and disables every other entry; deselecting it clears
            // and enables all entries.
            if (serverAreaList[position].areaName == "全国") {
                if (serverAreaList[position].select) {
                    for (area in serverAreaList) {
                        area.select = area.areaName == "全国"
                        area.disable = area.areaName != "全国"
                    }
                } else {
                    for (area in serverAreaList) {
                        area.select = false
                        area.disable = false
                    }
                }
            } else {
                // Selecting a regular area clears and disables 全国.
                if (serverAreaList[position].select) {
                    for (area in serverAreaList) {
                        if (area.areaName == "全国") {
                            area.select = false
                            area.disable = true
                        }
                    }
                } else {
                    // When a regular area is deselected, 全国 stays disabled while any other regular
                    // area remains selected; e.g. with A and B selected, untapping B leaves A
                    // selected, so canDisable is true.
                    var canDisable = false
                    for (area in serverAreaList) {
                        if (area.areaName != "全国" && area.select)
                            canDisable = true
                    }
                    for (area in serverAreaList) {
                        if (area.areaName == "全国") {
                            area.select = false
                            area.disable = canDisable
                        }
                    }
                }
            }
            // A full refresh is needed because one tap can change flags on many items.
            serverAreaAdapter.notifyDataSetChanged()
        }

        // Full screen with outside-touch dismissal off, so only the cancel or confirm button
        // closes it.
        mCustomPopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(1f) // 控制亮度
                .enableOutsideTouchableDissmiss(false)
                .setView(mView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//显示大小
                .create()
                .showAtLocation(mView, Gravity.TOP, 0, 0)
    }

    //选择照片
    private fun openPhoto() {
        // Allows one image, with camera capture through the given file-provider authority; the
        // result comes back to onActivityResult under PHOTO_REQUEST_CODE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .showSingleMediaType(true)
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

    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private val PHOTO_REQUEST_CODE = 1000

    private fun requestPermissions() {
        // All three permissions are needed. If any is missing, EasyPermissions requests them with
        // code 1 and the picker opens from onRequestPermissionsResult; otherwise it opens at once.
        val perms = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, "需要相关权限", 1, *perms)
        } else {
            openPhoto()
        }
    }

    /**
     * 权限请求回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can dispatch its own callbacks to this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // One refused permission is enough to keep the picker closed. The check ignores
        // requestCode.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            openPhoto()
        }
    }

    /**
     * These hold upload URLs, empty until an upload succeeds or prefill sets them; all except
     * businessPhoto are required to submit.
     */
    internal var businessLicence: String = ""
    internal var businessPhoto: String = ""
    internal var identityCardFront: String = ""//身份证正面
    internal var identityCardReverse: String = ""//身份证反面


    /**
     * 处理相册-回调数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            requestDialogBg.show()
            // maxSelectable(1) means index 0 is the only path.
            val mSelected: List<String> = Matisse.obtainPathResult(data)
            // Luban's get() compresses synchronously, so it runs on the IO scheduler into the
            // app's external files directory; observeOn then moves the upload and the view updates
            // to the main thread.
            Flowable.just(mSelected[0])
                    .subscribeOn(Schedulers.io())
                    .map {
                        Luban.with(mContext)
                                .load(it)
                                .setTargetDir(mContext.getExternalFilesDir("上传图片")!!.path)
                                .get()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<File>> { files ->
                        val file = File(files[0].path)
                        // Sent as a multipart part named "photo" together with a plain-text part
                        // holding "0".
                        val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
                        val photo = MultipartBody.Part.createFormData("photo", file.name, requestFile)
                        val sy = RequestBody.create(MediaType.parse("text/plain"), "0")
                        launch({
                            // A null URL leaves every slot unchanged and only the dialog is
                            // dismissed.
                            val url = modelLoader.imgUpload(sy, photo)
                            url?.let {
                                // type is read here, so the slot is whichever photo view was
                                // tapped last.
                                when (type) {
                                    0 -> {
                                        //身份证正面
                                        Glide.with(mContext).load(files[0].path).into(findViewById<ImageView>(R.id.legalPersonFrontIv))
                                        identityCardFront = url
                                    }
                                    1 -> {
                                        //身份证反面
                                        Glide.with(mContext).load(files[0].path).into(findViewById<ImageView>(R.id.legalPersonBackIv))
                                        identityCardReverse = url
                                    }
                                    2 -> {
                                        //营业执照
                                        Glide.with(mContext).load(files[0].path).into(findViewById<ImageView>(R.id.businessLicenseIv))
                                        businessLicence = url
                                    }
                                    else -> {
                                        //营业照片
                                        Glide.with(mContext).load(files[0].path).into(findViewById<ImageView>(R.id.businessPhotoTv))
                                        businessPhoto = url
                                    }
                                }
                            }
                            requestDialogBg.dismiss()
                        }, {
                            // An upload failure only dismisses the dialog, with no toast.
                            requestDialogBg.dismiss()
                        })
                    }, Consumer<Throwable> {
                        // Covers failures in compression or reading the picked path before any
                        // upload starts.
                        ToastUtils.showShort("文件获取失败")
                        requestDialogBg.dismiss()
                    })
        }


    }


}
