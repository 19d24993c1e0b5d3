/*
 * Runs a supplier sign-up form. When the intent carries a SupplierDetailBean with an id above
 * zero, initView fills every field and the four photo slots from it, and commit later edits that
 * record instead of creating a new one. Service areas are picked in a full-screen multi-select
 * popup where the 全国 entry excludes all others. Province, city and district are picked one level
 * at a time, each level keyed on the id chosen above it. Each photo slot sets type, passes the
 * permission check and opens the picker; onActivityResult then compresses and uploads the image
 * and stores the returned URL in that slot's field, and commit checks every field in order and
 * sends them all as one string map.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.LoginAreaBean
import com.nordeza.app.bean.SupplierDetailBean
import com.nordeza.app.ui.adapter.ServerAreaAdapter
import com.nordeza.app.util.Glide4Engine
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.AreaPickerView
import com.nordeza.app.widget.CustomPopWindow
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

class SupplierApplyActivity : BaseActivity() {

    /**
     * Set only from the "data" extra. A non-null bean whose id is above zero both triggers the
     * prefill and makes commit call editSupplier instead of joinSupplier.
     */
    private var oldDataBean: SupplierDetailBean? = null
    private var mCustomPopWindow: CustomPopWindow? = null
    /**
     * Options for the province/city/district picker. It is seeded from the cached ADDRESS_LIST,
     * then cleared and refilled with the children of the chosen parent whenever showAddressDialog
     * fetches.
     */
    private val areaList: MutableList<LoginAreaBean> = mutableListOf()
    //服务区域
    private val serverAreaList: MutableList<LoginAreaBean> = mutableListOf()
    /**
     * Comma-joined ids of the confirmed service areas, e.g. "3,7". The popup's select flags are
     * derived from it on first load and on cancel, and only the confirm button rewrites it.
     */
    private var serviceAreaId: String = ""
    /**
     * Comma-joined names in the same order as serviceAreaId; shown in tvServiceArea and sent as
     * service_area.
     */
    private var serviceAreaName = ""
    /**
     * Ids of the chosen province, city and district as strings. Empty means not chosen, and
     * picking a new value at a higher level clears the ones below it.
     */
    private var province_id: String = ""
    private var city_id: String = ""
    private var area_id: String = ""

    /**
     * Built over serverAreaList itself, so flag changes made on the list items show once
     * notifyDataSetChanged is called.
     */
    private val serverAreaAdapter: ServerAreaAdapter by lazy {
        ServerAreaAdapter(R.layout.item_server_area, serverAreaList)
    }

    /**
     * Photo slot for the next picked image: 0 ID front, 1 ID back, 2 licence, any other value the
     * business photo. Each image's click sets it before the picker opens, and it is read when the
     * upload returns.
     */
    var type = 0
    /**
     * Server URLs of the photos, empty until prefilled or uploaded. commit requires the first
     * three but sends business_photo even when empty.
     */
    var legal_identity_card_front = ""
    var legal_identity_card_reverse = ""
    var business_licence_number_electronic = ""
    var business_photo = ""

    /**
     * Used both as the permission request code and as the picker's forResult code, so
     * onActivityResult matches the picker by this value.
     */
    private val PHOTO_REQUEST_CODE = 1

    override fun getLayoutId() = R.layout.activity_supplier_apply

    override fun initView() {
        findViewById<TextView>(R.id.tvTitleBar).text = "供应商入驻"
        oldDataBean = intent.getSerializableExtra("data") as? SupplierDetailBean
        // Only a bean with an id above zero counts as an existing application; a zero id is
        // handled like a new one and nothing is prefilled.
        if (oldDataBean != null && oldDataBean!!.id!! > 0) {
            // A non-empty reason from the bean replaces the default notice.
            if (oldDataBean!!.reason != null && oldDataBean?.reason!!.length > 0) {
                findViewById<TextView>(R.id.tvReason).text = oldDataBean!!.reason
            } else {
                findViewById<TextView>(R.id.tvReason).text = "填写资料必须真实有效，否则审核不通过！"
            }
            findViewById<EditText>(R.id.etCompanyName).setText(oldDataBean!!.companyName)
            findViewById<EditText>(R.id.etTaxCode).setText(oldDataBean!!.taxCode)
            findViewById<EditText>(R.id.etRealName).setText(oldDataBean!!.realName)
            findViewById<EditText>(R.id.etContactNumber).setText(oldDataBean!!.contactNumber)
            // The ids are restored along with the labels, so commit's checks pass and the popups
            // start from the saved choices without any new picking.
            serviceAreaId = oldDataBean!!.serviceAreaId.toString()
            serviceAreaName = oldDataBean!!.serviceArea.toString()
            findViewById<TextView>(R.id.tvServiceArea).text = serviceAreaName
            province_id = oldDataBean!!.province.toString()
            city_id = oldDataBean!!.city.toString()
            area_id = oldDataBean!!.area.toString()
            findViewById<TextView>(R.id.tvProvince).text = oldDataBean!!.pProvince
            findViewById<TextView>(R.id.tvCity).text = oldDataBean!!.cCity
            findViewById<TextView>(R.id.tvArea).text = oldDataBean!!.aArea
            findViewById<EditText>(R.id.etAddress).setText(oldDataBean!!.address)

            // The photo fields keep the stored URLs, so an application can be resubmitted without
            // uploading its photos again.
            legal_identity_card_front = oldDataBean!!.idFront.toString()
            legal_identity_card_reverse = oldDataBean!!.idBack.toString()
            business_licence_number_electronic = oldDataBean!!.licensePhoto.toString()
            business_photo = oldDataBean!!.businessPhoto.toString()

            // Each stored image is loaded as a bitmap and set on its slot once Glide delivers it.
            Glide.with(mContext).asBitmap().load(oldDataBean!!.idFront)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<ImageView>(R.id.legalPersonFrontIv).setImageBitmap(resource)
                    }
                })
            Glide.with(mContext).asBitmap().load(oldDataBean!!.idBack)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<ImageView>(R.id.legalPersonBackIv).setImageBitmap(resource)
                    }
                })
            Glide.with(mContext).asBitmap().load(oldDataBean!!.licensePhoto)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<ImageView>(R.id.businessLicenseIv).setImageBitmap(resource)
                    }
                })
            Glide.with(mContext).asBitmap().load(oldDataBean!!.businessPhoto)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<ImageView>(R.id.businessPhotoTv).setImageBitmap(resource)
                    }
                })
        }

        // Listeners are attached after the prefill, and getAddresList seeds areaList from the
        // cache.
        viewClick()
        getAddresList()
    }

    private fun viewClick() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvAmeBtnEntry).setOnClickListener {
            commit()
        }
        findViewById<TextView>(R.id.tvServiceArea).setOnClickListener {
            showServiceDialog()
        }
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            // Levels 0, 1 and 2 pick province, city and district; showAddressDialog refuses a
            // level whose parent is not chosen yet.
            showAddressDialog(0)
        }
        findViewById<TextView>(R.id.tvCity).setOnClickListener {
            showAddressDialog(1)
        }
        findViewById<TextView>(R.id.tvArea).setOnClickListener {
            showAddressDialog(2)
        }
        // Each photo slot records its index in type before requestPermissions, because the picker
        // result carries no slot of its own.
        findViewById<ImageView>(R.id.legalPersonFrontIv).setOnClickListener {
            type = 0
            requestPermissions()
        }
        findViewById<ImageView>(R.id.legalPersonBackIv).setOnClickListener {
            type = 1
            requestPermissions()
        }
        findViewById<ImageView>(R.id.businessLicenseIv).setOnClickListener {
            type = 2
            requestPermissions()
        }
        findViewById<ImageView>(R.id.businessPhotoTv).setOnClickListener {
            type = 3
            requestPermissions()
        }
        findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener {
            var intent = Intent(mContext, ProtocolActivity::class.java)
            // The protocol screen is told which agreement text to show through the code extra.
            intent.putExtra("code", "supplierAgreement")
            startActivity(intent)
        }
    }

    /**
     * Opens a single-image picker that also offers the camera, saving shots through the given
     * FileProvider authority. The chosen path comes back in onActivityResult under
     * PHOTO_REQUEST_CODE.
     */
    private fun openPhoto() {
        Matisse.from(this).choose(MimeType.ofImage())
            .maxSelectable(1)
            .showSingleMediaType(true)
            .gridExpectedSize(ConvertUtils.dp2px(150f))
            .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Dracula)
            .imageEngine(Glide4Engine())
            .capture(true) //是否提供拍照功能
            .captureStrategy(
                CaptureStrategy(
                    true,
                    "com.nordeza.app.util.TakePhotoFileProvider"
                )
            )
            .forResult(PHOTO_REQUEST_CODE)
    }

    /**
     * Opens the picker at once when storage and camera access are already granted. Otherwise it
     * asks for them, and onRequestPermissionsResult opens the picker once all are granted.
     */
    private fun requestPermissions() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (!EasyPermissions.hasPermissions(
                this,
                *permissions
            )
        ) {
            EasyPermissions.requestPermissions(
                this,
                "需要相关权限",
                PHOTO_REQUEST_CODE,
                *permissions
            )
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
        // EasyPermissions is handed the result so its own callbacks run; the picker itself is
        // opened just below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // The picker opens only when none of the requested permissions was refused.
        if (grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED))
            openPhoto()
    }


    /**
     * The area list is fetched only on first open, with parent id 0; later opens reuse
     * serverAreaList with its current flags. On that fetch an area is preselected when its id
     * appears in the comma-split serviceAreaId, so "3,7" preselects ids 3 and 7. A null result
     * leaves the list empty and shows no popup.
     */
    private fun showServiceDialog() {
        if (serverAreaList.size == 0) {
            requestDialogBg.show()
            launch({
                val map = mutableMapOf<String, String>()
                map["id"] = "0"
                val result = modelLoader.getArea(map)
                val selectedIds = serviceAreaId.split(",")
                result?.let {
                    it.forEach { area ->
                        if (selectedIds.contains(area.areaId.toString())) {
                            area.select = true
                        }
                    }
                    serverAreaList.addAll(it)
                    buildServiceAreaDialog()
                }
                // The loading dialog is hidden on both the success and error paths.
                requestDialogBg.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })
        } else {
            buildServiceAreaDialog()
        }
    }

    private fun buildServiceAreaDialog() {
        // Taps in this popup change the list items in place, and only the confirm button turns
        // them into serviceAreaId and serviceAreaName.
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.server_area, null)
        contentView.findViewById<ImageView>(R.id.btnCancel).setOnClickListener {
            // Cancel drops unconfirmed toggles by rebuilding each select flag from the last
            // confirmed serviceAreaId text, and the disable flags from those selections.
            serverAreaList.forEach {
                it.select = serviceAreaId.split(",").contains(it.areaId.toString())
            }
            val national = serverAreaList.any { it.areaName == "全国" && it.select }
            val others = serverAreaList.any { it.areaName != "全国" && it.select }
            serverAreaList.forEach { it.disable = if (it.areaName == "全国") others else national }
            mCustomPopWindow?.dissmiss()
        }
        contentView.findViewById<TextView>(R.id.tvTitleBar).text = "服务区域选择"
        // Confirm rebuilds both strings from the selected items in list order, then strips the
        // trailing comma: ids 3 and 7 give "3,7," and then "3,7". With nothing selected both stay
        // empty, which commit rejects.
        contentView.findViewById<TextView>(R.id.tvBtnServerArea).setOnClickListener {
            serviceAreaId = ""
            serviceAreaName = ""
            serverAreaList.forEach {
                if (it.select) {
                    serviceAreaId = serviceAreaId + it.areaId + ","
                    serviceAreaName = serviceAreaName + it.areaName + ","
                }
            }
            if (serviceAreaId.length > 0) {
                serviceAreaId = serviceAreaId.substring(0, serviceAreaId.length - 1)
                serviceAreaName = serviceAreaName.substring(0, serviceAreaName.length - 1)
            }
            findViewById<TextView>(R.id.tvServiceArea).text = serviceAreaName
            mCustomPopWindow?.dissmiss()
        }
        val rvArea = contentView.findViewById<RecyclerView>(R.id.rvArea)
        rvArea.layoutManager = GridLayoutManager(mContext, 3)
        rvArea.adapter = serverAreaAdapter
        // Shows the default empty layout when serverAreaList has no items.
        serverAreaAdapter.setEmptyView(R.layout.layout_rv_default, rvArea)
        serverAreaAdapter.notifyDataSetChanged()
        // Tapping keeps 全国 exclusive. A disabled item ignores taps. Selecting 全国 clears and
        // disables every other item, and deselecting it clears and enables all. Selecting any
        // other item deselects and disables 全国, while deselecting one re-enables 全国 only when no
        // other item is still selected.
        serverAreaAdapter.setOnItemClickListener { _, _, position ->
            if (serverAreaList[position].disable) return@setOnItemClickListener

            serverAreaList[position].select = !serverAreaList[position].select

            if (serverAreaList[position].areaName == "全国") {
                if (serverAreaList[position].select) {
                    serverAreaList.forEach {
                        it.select = it.areaName == "全国"
                        it.disable = it.areaName != "全国"
                    }
                } else {
                    serverAreaList.forEach {
                        it.select = false
                        it.disable = false
                    }
                }
            } else {
                if (serverAreaList[position].select) {
                    serverAreaList.forEach {
                        if (it.areaName == "全国") {
                            it.select = false
                            it.disable = true
                        }
                    }
                } else {
                    // Example: with A and B selected, deselecting B leaves A, so selected is true
                    // and 全国 stays disabled. Deselecting A as well makes it false and enables 全国.
                    var selected = false
                    serverAreaList.forEach {
                        if (it.areaName != "全国" && it.select)
                            selected = true
                    }
                    serverAreaList.forEach {
                        if (it.areaName == "全国") {
                            it.select = false
                            it.disable = selected
                        }
                    }
                }
            }

            // The whole list is refreshed because one tap can change the flags of every item.
            serverAreaAdapter.notifyDataSetChanged()
        }
        // Outside taps do not close the popup, so it closes only through cancel or confirm, and
        // the background is not dimmed.
        mCustomPopWindow = CustomPopWindow.PopupWindowBuilder(this)
            .enableBackgroundDark(false)
            .setBgDarkAlpha(1.0f)
            .enableOutsideTouchableDissmiss(false)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .create()
            .showAtLocation(contentView, Gravity.TOP, 0, 0)
    }

    /**
     * Works out the parent id for the level: 0 for provinces, the province id for cities, the city
     * id for districts. A needed parent that is empty stops the call with a toast, and any other
     * level keeps id 0.
     */
    private fun showAddressDialog(level: Int?) {

        var id = 0
        when (level) {
            0 -> id = 0
            1 -> {
                if (province_id.isEmpty()) {
                    ToastUtils.showShort("请选择所在省份")
                    return
                }
                // toInt expects the stored id to be numeric text.
                id = province_id.toInt()
            }
            2 -> {
                if (province_id.isEmpty()) {
                    ToastUtils.showShort("请选择所在省份")
                    return
                }
                if (city_id.isEmpty()) {
                    ToastUtils.showShort("请选择所在城市")
                    return
                }
                id = city_id.toInt()
            }
        }

        // When lastAreaLevel equals the level, the picker reopens on the current areaList without
        // a request. Otherwise the list is cleared and refetched for the parent id.
        if (lastAreaLevel == level) {
            buildAreaDialog(level)
        } else {
            requestDialog.show()
            launch({
                areaList.clear()
                val map = mutableMapOf<String, String>()
                map["id"] = id.toString()
                val result = modelLoader.getArea(map)
                result?.let {
                    // The 全国 entry is skipped so it can never be picked as an address. A null
                    // result leaves areaList empty and shows no picker.
                    it.forEach { area ->
                        if (area.areaName == "全国")
                            return@forEach
                        areaList.add(area)
                    }
                    buildAreaDialog(level)
                }
                requestDialog.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
        }

    }

    private fun buildAreaDialog(level: Int?) {
        // The picker returns the chosen id and name, and the level decides which id and label they
        // are written to.
        AreaPickerView(mContext, R.style.Dialog, areaList).setOnAddressResultCallBack { id, name ->
            when (level) {
                0 -> {
                    // A different province clears the city and district ids and labels, because
                    // they belonged to the old province; picking the same one again keeps them.
                    if (province_id != id) {
                        findViewById<TextView>(R.id.tvCity).text = ""
                        findViewById<TextView>(R.id.tvArea).text = ""
                        city_id = ""
                        area_id = ""
                    }
                    province_id = id
                    findViewById<TextView>(R.id.tvProvince).text = name
                }
                1 -> {
                    // Likewise, a different city clears only the district.
                    if (city_id != id) {
                        findViewById<TextView>(R.id.tvArea).text = ""
                        area_id = ""
                    }
                    city_id = id
                    findViewById<TextView>(R.id.tvCity).text = name
                }
                2 -> {
                    area_id = id
                    findViewById<TextView>(R.id.tvArea).text = name
                }
            }
        }.show()
    }


    /**
     * Compared with the requested level in showAddressDialog; it starts at -1, which matches none
     * of 0, 1 and 2.
     */
    private var lastAreaLevel = -1

    /**
     * Validates in form order and stops at the first failure with a toast naming it. Text fields
     * are trimmed, the phone must pass RegexUtils.isMobileSimple, service area, province, city and
     * district must be chosen, the first three photos must be uploaded and the agreement box must
     * be ticked.
     */
    private fun commit() {
        val map = mutableMapOf<String, String>()
        val companyName = findViewById<EditText>(R.id.etCompanyName).text.trim().toString()
        if (companyName.isBlank()) {
            ToastUtils.showShort("请填写企业名称")
            return
        }

        val taxCode = findViewById<EditText>(R.id.etTaxCode).text.trim().toString()
        if (taxCode.isBlank()) {
            ToastUtils.showShort("请填写企业统一社会信用代码")
            return
        }

        val realName = findViewById<EditText>(R.id.etRealName).text.trim().toString()
        if (realName.isBlank()) {
            ToastUtils.showShort("请填写联系人")
            return
        }

        val contactNumber = findViewById<EditText>(R.id.etContactNumber).text.trim().toString()
        if (contactNumber.isBlank()) {
            ToastUtils.showShort("请填写联系电话")
            return
        }
        if (RegexUtils.isMobileSimple(contactNumber).not()) {
            ToastUtils.showShort("请填写正确的手机号码")
            return
        }

        if (serviceAreaId.isBlank()) {
            ToastUtils.showShort("请选择服务区域")
            return
        }

        if (province_id.isBlank()) {
            ToastUtils.showShort("请选择省")
            return
        }

        if (city_id.isBlank()) {
            ToastUtils.showShort("请选择市")
            return
        }

        if (area_id.isBlank()) {
            ToastUtils.showShort("请选择区")
            return
        }

        val address = findViewById<EditText>(R.id.etAddress).text.trim().toString()
        if (address.isBlank()) {
            ToastUtils.showShort("请填写详细地址")
            return
        }

        if (legal_identity_card_front.isBlank()) {
            ToastUtils.showShort("请上传身份证正面")
            return
        }
        if (legal_identity_card_reverse.isBlank()) {
            ToastUtils.showShort("请上传身份证反面")
            return
        }
        if (business_licence_number_electronic.isBlank()) {
            ToastUtils.showShort("请上传营业执照")
            return
        }

        if (findViewById<CheckBox>(R.id.cbAgreement).isChecked.not()) {
            ToastUtils.showShort("请认真阅读并同意《供应商入驻协议》")
            return
        }



        // Keys are the server's field names. Photo values are the uploaded URLs, and
        // business_photo may be empty.
        map["company_name"] = companyName
        map["tax_code"] = taxCode
        map["real_name"] = realName
        map["contact_number"] = contactNumber
        map["service_area_id"] = serviceAreaId
        map["service_area"] = serviceAreaName
        map["area"] = area_id
        map["city"] = city_id
        map["province"] = province_id
        map["address"] = address

        map["license_photo"] = business_licence_number_electronic
        map["id_back"] = legal_identity_card_reverse
        map["id_front"] = legal_identity_card_front
        map["business_photo"] = business_photo

        requestDialogBg.show()
        launch({
            // Same test as in initView: an existing id edits that application, otherwise a new one
            // is joined.
            if (oldDataBean != null && oldDataBean!!.id!! > 0) {
                modelLoader.editSupplier(map)
            } else {
                modelLoader.joinSupplier(map)
            }
            // Runs only when the call did not fail. The result screen opens with type supplier and
            // empty credentials, and this screen finishes, so going back does not return to the
            // submitted form.
            ToastUtils.showShort("入驻申请已经提交，请等待管理员审核")
            requestDialogBg.dismiss()
            val intent = Intent(mContext, ApplyResultActivity::class.java)
            intent.putExtra("type", "supplier")
            intent.putExtra("user_name", "")
            intent.putExtra("password", "")
            startActivity(intent)
            finish()
        }, {
            // On failure the form stays as filled so it can be sent again.
            ToastUtils.showShort(it.msg)
            requestDialogBg.dismiss()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result with data is handled. The first chosen path is
        // compressed by Luban on an io thread into the app's external files folder, and the result
        // is handled on the main thread.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            requestDialogBg.show()
            // Any error during compression, including a missing external files folder, reaches the
            // error handler, which shows a toast and hides the loading dialog.
            Flowable.just(Matisse.obtainPathResult(data)[0])
                .subscribeOn(Schedulers.io())
                .map { path ->
                    Luban.with(mContext)
                        .load(path)
                        .setTargetDir(
                            mContext.getExternalFilesDir("上传图片")!!.path
                        ).get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    val file = File(list[0].path)
                    // The compressed file is sent as the multipart part photo, with a plain-text
                    // part holding "0" as the upload's first argument.
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                    val body = MultipartBody.Part.createFormData("photo", file.name, requestBody)
                    val sy =
                        RequestBody.create(MediaType.parse("text/plain"), "0")
                    launch({
                        val url = modelLoader.imgUpload(sy, body)
                        // The slot changes only when the server returns a URL: the local
                        // compressed file is shown and the URL is kept for commit. type is read at
                        // this point, so the image goes to the slot tapped last.
                        url?.let {
                            when (type) {
                                0 -> {
                                    Glide.with(mContext).load(list[0].path)
                                        .into(findViewById(R.id.legalPersonFrontIv))
                                    legal_identity_card_front = it
                                }
                                1 -> {
                                    Glide.with(mContext).load(list[0].path)
                                        .into(findViewById(R.id.legalPersonBackIv))
                                    legal_identity_card_reverse = it
                                }
                                2 -> {
                                    Glide.with(mContext).load(list[0].path)
                                        .into(findViewById(R.id.businessLicenseIv))
                                    business_licence_number_electronic = it
                                }
                                else -> {
                                    Glide.with(mContext).load(list[0].path)
                                        .into(findViewById(R.id.businessPhotoTv))
                                    business_photo = it
                                }
                            }
                        }
                        requestDialogBg.dismiss()
                    }, {
                        // An upload failure only hides the dialog; the slot keeps its previous
                        // image and value.
                        requestDialogBg.dismiss()
                    })


                }, {
                    ToastUtils.showShort("文件获取失败")
                    requestDialogBg.dismiss()
                })
        }
    }

    /**
     * Parses the cached ADDRESS_LIST JSON as a list of LoginAreaBean and appends it to areaList;
     * an empty cache leaves the list untouched.
     */
    private fun getAddresList() {
        val areaStr = SPUtils.getInstance().getValue("ADDRESS_LIST", "") as String
        if (areaStr.isNotEmpty()) {
            val addressList: MutableList<LoginAreaBean> =
                Gson().fromJson<MutableList<LoginAreaBean>>(areaStr,
                    object : TypeToken<MutableList<LoginAreaBean?>?>() {}.type)
            areaList.addAll(addressList)
        }
    }

}
