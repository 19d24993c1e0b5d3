/*
 * Robolectric tests of the supplier, agent and expert applications: filling in each form, the
 * order in which a form reports what is missing, photo uploads, and the review cycle that the
 * server drives. Each test starts from TestApp.reset, and flows that submit log in first with a
 * number of their own. Helpers do the finger work: start builds a screen directly, next builds
 * whatever screen the last one started, pickServiceArea and pickArea work the popup and the area
 * dialog, and pickPhoto answers the image picker and waits for the upload. Between screens, the
 * server's reject and approve change an application's state, and rejected reopens MyApplyActivity
 * to reach the result screen.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.TestApp.toast
import com.nordeza.app.TestApp.waitFor
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.AreaPickerView
import com.nordeza.app.widget.ChooseTimeDialog
import com.nordeza.app.widget.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplyTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun supplierAppliesIsRejectedResubmitsAndIsApproved() {
        TestApp.login("13710100001")
        var myApply = start(MyApplyActivity::class.java)
        // The banner loads from the server; once it is visible, the screen has its answer and the
        // cards and buttons below can be tapped.
        waitFor { myApply.findViewById<View>(R.id.ivAd).visibility == View.VISIBLE }
        myApply.findViewById<View>(R.id.cvAboutUs).performClick()
        // Only the intent from the about-us card is checked; that screen is never built.
        assertEquals(AboutUsActivity::class.java.name, shadowOf(myApply).nextStartedActivity.component!!.className)
        myApply.findViewById<View>(R.id.ivAd).performClick() // class_id 3 banner: type 5, a web page
        assertEquals(DetailWebActivity::class.java.name, shadowOf(myApply).nextStartedActivity.component!!.className)
        myApply.findViewById<View>(R.id.ivBtnSupplier).performClick()
        // next returns a plain Activity, so each screen is cast to the type the flow expects, and
        // a wrong screen fails at the cast.
        var form = next(myApply) as SupplierApplyActivity

        type(form, R.id.etCompanyName to "消防器材有限公司", R.id.etTaxCode to "91320100MA1XXXXX0X",
            R.id.etRealName to "王经理", R.id.etContactNumber to "13710100001", R.id.etAddress to "中山路1号")
        // Two provinces tapped in the service-area popup show in the field joined by a comma.
        pickServiceArea(form, "江苏省", "浙江省")
        assertEquals("江苏省,浙江省", text(form, R.id.tvServiceArea))
        // Province, city and district are picked in that order, each from the area dialog that its
        // own field opens.
        pickArea(form, R.id.tvProvince, "江苏省")
        pickArea(form, R.id.tvCity, "南京市")
        pickArea(form, R.id.tvArea, "玄武区")
        // The city still reads 南京市 after the district has been picked.
        assertEquals("南京市", text(form, R.id.tvCity))
        // All three photo slots are filled before submitting, and each pickPhoto returns only
        // after its upload dialog has closed.
        for (id in listOf(R.id.legalPersonFrontIv, R.id.legalPersonBackIv, R.id.businessLicenseIv)) pickPhoto(form, id)
        form.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        waitFor { form.isFinishing }
        assertEquals("入驻申请已经提交，请等待管理员审核", toast())
        // Submitting finishes the form and starts the result screen, which shows the checking
        // state once the submit time has loaded.
        var result = next(form) as ApplyResultActivity
        waitFor { text(result, R.id.tvAmeeSubmitTime).isNotEmpty() }
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.llStatusChecking).visibility)

        myApply = start(MyApplyActivity::class.java)
        waitFor { text(myApply, R.id.tvSupplierStatus) == "审核中" }
        // The user id is read once here and used again later to approve the application, while
        // rejected reads it on its own.
        val userId = SPUtils.getInstance().getValue("USER_ID", 0) as Int
        // Role 1 goes with the supplier status and button; the expert test passes 3 with the
        // expert ones.
        result = rejected(1, R.id.tvSupplierStatus, R.id.ivBtnSupplier, "营业执照不清晰")
        assertEquals("营业执照不清晰", text(result, R.id.tvAmeeErrorInfo))

        result.findViewById<View>(R.id.againEditTv).performClick()
        form = next(result) as SupplierApplyActivity
        // The form reopened from the result screen carries the rejection reason and the district
        // sent before, so only the company name is retyped, and the agreement box is ticked again
        // before resubmitting.
        assertEquals("营业执照不清晰", text(form, R.id.tvReason))
        assertEquals("玄武区", text(form, R.id.tvArea))
        type(form, R.id.etCompanyName to "新消防器材有限公司")
        form.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        waitFor { form.isFinishing }
        result = next(form) as ApplyResultActivity
        waitFor { text(result, R.id.tvAmeeSubmitTime).isNotEmpty() }
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.llStatusChecking).visibility)

        // The approval happens only on the server, so a newly built MyApply is needed to pick it
        // up.
        TestApp.server.approve(userId, 1)
        myApply = start(MyApplyActivity::class.java)
        waitFor { text(myApply, R.id.tvSupplierStatus) == "已通过" }
        myApply.findViewById<View>(R.id.ivBtnSupplier).performClick()
        result = next(myApply) as ApplyResultActivity
        waitFor { result.findViewById<View>(R.id.llSupplierInfo).visibility == View.VISIBLE }
        // Once approved, the result screen shows an account and a password, and the copy button
        // confirms with a toast.
        assert(text(result, R.id.tvAccount).isNotEmpty() && text(result, R.id.tvPassword).isNotEmpty())
        result.findViewById<View>(R.id.tvCopyBtn).performClick()
        assertEquals("复制成功", toast())
    }

    @Test
    fun expertApplies() {
        TestApp.login("13710100002")
        val form = start(ExpertApplyActivity::class.java)
        type(form, R.id.etRealName to "李专家", R.id.etUnit to "消防救援支队", R.id.etWorkYear to "12")
        form.findViewById<View>(R.id.tvAasi1Sex).performClick()
        // The sex field opens a dialog, and tap finds the row labelled 女 in the dialog's window
        // and clicks it.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "女")
        form.findViewById<View>(R.id.tvAasi1Birthday).performClick()
        val time = ShadowDialog.getLatestDialog() as ChooseTimeDialog
        // The wheels pick by position: the year position is the year minus 1900, so 86 selects
        // 1986, and month position 3 is the fourth month, so after tvDctNext the field reads
        // 1986-04.
        time.findViewById<WheelPicker>(R.id.wpDctYear).performItemClick(null, 1986 - 1900, 0)
        time.findViewById<WheelPicker>(R.id.wpDctMonth).performItemClick(null, 3, 0)
        time.findViewById<View>(R.id.tvDctNext).performClick()
        assertEquals("1986-04", text(form, R.id.tvAasi1Birthday))
        for (id in listOf(R.id.legalPersonFrontIv, R.id.legalPersonBackIv, R.id.businessLicenseIv)) pickPhoto(form, id)
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        waitFor { form.isFinishing }
        // The expert form's success toast differs from the supplier one.
        assertEquals("申请已经提交，请等待管理员审核", toast())
        var result = next(form) as ApplyResultActivity
        waitFor { text(result, R.id.tvAmeeSubmitTime).isNotEmpty() }
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.llStatusChecking).visibility)

        // Rejected, the form comes back with the birth month as it was sent.
        result = rejected(3, R.id.tvExpertStatus, R.id.ivBtnExpert, "照片不清晰")
        result.findViewById<View>(R.id.againEditTv).performClick()
        assertEquals("1986-04", text(next(result), R.id.tvAasi1Birthday))
    }

    @Test
    fun supplierChecksInFormOrder() {
        // No login is needed, because every check here fires before any request is sent.
        val form = start(SupplierApplyActivity::class.java)
        // The city field refuses to open until a province has been chosen.
        form.findViewById<View>(R.id.tvCity).performClick()
        assertEquals("请选择所在省份", toast())
        // Each pass clicks submit, expects the toast for the first empty field, then fills that
        // field, so the toasts come in form order; the contact number also gets 1234567.
        for ((id, expected) in listOf(R.id.etCompanyName to "请填写企业名称", R.id.etTaxCode to "请填写企业统一社会信用代码",
                R.id.etRealName to "请填写联系人", R.id.etContactNumber to "请填写联系电话")) {
            form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
            assertEquals(expected, toast())
            type(form, id to "1234567")
        }
        // 1234567 is not a valid mobile number, so the format check comes next, and once a real
        // number is typed the missing service area is reported.
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请填写正确的手机号码", toast())
        type(form, R.id.etContactNumber to "13710100003")
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请选择服务区域", toast())
    }

    @Test
    fun agentChecksPhotosAfterTheNationwideServiceArea() {
        TestApp.login("13710100004")
        val form = start(AgentApplyActivity::class.java)
        type(form, R.id.etCompanyName to "代理公司", R.id.etTaxCode to "91320100MA1YYYYY0Y",
            R.id.etRealName to "赵代理", R.id.etContactNumber to "13710100004")
        pickServiceArea(form, "全国", "上海市") // 全国 disables every other area
        assertEquals("全国", text(form, R.id.tvServiceArea))
        // With the area set, photos are the next check: the front of the ID card first, then the
        // business licence once both ID sides are uploaded, and last the agent agreement, which is
        // left unticked here.
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("身份证正面不能为空！", toast())
        pickPhoto(form, R.id.legalPersonFrontIv)
        pickPhoto(form, R.id.legalPersonBackIv)
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请上传营业执照", toast())
        pickPhoto(form, R.id.businessLicenseIv)
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请认真阅读并同意《代理商入驻协议》", toast())
    }

    @Test
    fun cancellingTheServiceAreasKeepsTheConfirmedOnes() {
        TestApp.login("13710100005")
        val form = start(SupplierApplyActivity::class.java)
        pickServiceArea(form, "上海市")
        form.findViewById<View>(R.id.tvServiceArea).performClick()
        // The popup is reopened and then closed through its cancel button without confirming.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btnCancel).performClick()
        // Opening the popup and confirming with nothing tapped still shows 上海市, so cancelling did
        // not clear the choice confirmed earlier.
        pickServiceArea(form)
        assertEquals("上海市", text(form, R.id.tvServiceArea))
    }

    @Test
    fun aPhotoIsRefusedWhenStorageFailsOnEachForm() {
        TestApp.login("13710100006")
        // The permissions are granted before the photo taps, so each tap goes on to the image
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // All three forms are built before the loop runs; for each one, pickWithoutStorage answers
        // the picker that the tap opened and waits for the failure toast and for both loading
        // dialogs to close.
        for (form in listOf<BaseActivity>(start(SupplierApplyActivity::class.java), start(AgentApplyActivity::class.java), start(ExpertApplyActivity::class.java))) {
            form.findViewById<View>(R.id.legalPersonFrontIv).performClick()
            TestApp.pickWithoutStorage(form)
        }
    }

    @Test
    fun expertChecksInFormOrder() {
        val form = start(ExpertApplyActivity::class.java)
        // The expert form checks the name first, then the sex, then the birth month.
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请填写姓名", toast())
        type(form, R.id.etRealName to "李专家")
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请选择性别", toast())
        form.findViewById<View>(R.id.tvAasi1Sex).performClick()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "男")
        form.findViewById<View>(R.id.tvAmeBtnEntry).performClick()
        assertEquals("请选择出生年月", toast())
    }

    @Test
    fun aGuestIsSentToLogInFirst() {
        // Without a login, the agent button starts LoginActivity for a result instead of opening
        // the form.
        val myApply = start(MyApplyActivity::class.java)
        myApply.findViewById<View>(R.id.ivBtnAgent).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(myApply).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * Builds an activity with no intent extras and runs it through create, start and resume.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    private fun next(from: Activity): Activity {
        // This throws if the screen started nothing, which fails the test at the step that
        // expected a new screen.
        val intent = shadowOf(from).nextStartedActivity
        // The started intent is passed on, so its extras reach the new screen; the class is loaded
        // by the name the intent holds.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * The server rejects the logged-in user's [role] application; MyApply shows 未通过 in [status],
     * and tapping [button] opens the result screen with the reason.
     */
    private fun rejected(role: Int, status: Int, button: Int, reason: String): ApplyResultActivity {
        // The rejection is keyed on the USER_ID that the login stored, plus the role.
        TestApp.server.reject(SPUtils.getInstance().getValue("USER_ID", 0) as Int, role, reason)
        val myApply = start(MyApplyActivity::class.java)
        // 未通过 appears only after the newly built MyApply has loaded the rejected state.
        waitFor { text(myApply, status) == "未通过" }
        myApply.findViewById<View>(button).performClick()
        val result = next(myApply) as ApplyResultActivity
        // The result screen shows its error block only after it has loaded the rejected
        // application.
        waitFor { result.findViewById<View>(R.id.llStatusError).visibility == View.VISIBLE }
        return result
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun type(activity: Activity, vararg fields: Pair<Int, String>) {
        // Fields are set in the order given; ids missing from the layout fail here.
        for ((id, value) in fields) activity.findViewById<EditText>(id).setText(value)
    }

    /** Clicks the row (or view) showing [label] under [root], as a finger on it would. */
    private fun tap(root: View, label: String) {
        // Dialogs and popups may fill in their rows after they show, so the search is retried
        // while the looper runs.
        waitFor { find(root, label) != null }
        var view: View = find(root, label)!!
        // The label is usually a TextView inside a clickable row, so the search walks up the
        // parents to the first view that has a click listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        // This lets the looper run once more, so whatever the click posted, such as closing a
        // dialog, happens before the next step.
        waitFor { true }
    }

    private fun find(view: View, label: String): View? = when {
        view is TextView && view.text.toString() == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), label) }
        else -> null
    }

    private fun pickServiceArea(form: Activity, vararg areas: String) {
        form.findViewById<View>(R.id.tvServiceArea).performClick()
        // latestPopupWindow is null until a popup has been shown, hence the null-safe check.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        for (area in areas) tap(popup, area)
        // The popup's confirm button writes the tapped areas into the field; tapping nothing
        // confirms what was already chosen.
        popup.findViewById<View>(R.id.tvBtnServerArea).performClick()
    }

    private fun pickArea(form: Activity, id: Int, name: String) {
        form.findViewById<View>(id).performClick()
        // This waits for an AreaPickerView specifically, since another dialog may be the latest
        // one for a moment.
        waitFor { (ShadowDialog.getLatestDialog() as? AreaPickerView)?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, name)
        // The field's text is updated after the pick, so the next field is opened only once this
        // one shows the name.
        waitFor { text(form, id) == name }
    }

    /** Taps a photo slot and answers the picker with a small PNG, then waits for the upload. */
    private fun pickPhoto(form: Activity, id: Int) {
        // The permissions are granted before each tap, so the photo slot goes straight on to start
        // the picker for a result.
        shadowOf(form.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        form.findViewById<View>(id).performClick()
        val png = File(form.cacheDir, "photo.png")
        // The Base64 constant is decoded into the same cache file on each call, overwriting the
        // previous one.
        png.writeBytes(Base64.decode(PNG, Base64.DEFAULT))
        val picker = shadowOf(form).nextStartedActivityForResult
        // The picker is answered with RESULT_OK and the file's URI, as a gallery would answer.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val uploading: Dialog = (form as com.nordeza.app.base.BaseActivity).requestDialogBg
        // The upload is over when the request dialog closes, which happens both on success and on
        // failure.
        waitFor { !uploading.isShowing }
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
