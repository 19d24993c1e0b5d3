/*
 * Robolectric tests for the product detail screen: collecting, the inquiry dialog and its checks,
 * calling and sharing. They also cover a failed detail load and a logged-out user. open builds the
 * activity with an explicit component and waits until productsData is set. fill types into the
 * inquiry dialog and presses confirm. Stored inquiries are read back from the test server's
 * private store by reflection, and the WeChat keys are read from PlatformConfig the same way.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.base.NordeZaApplication
import com.umeng.socialize.PlatformConfig
import com.nordeza.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** J7: a product's detail: collect, inquiry, call, share. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    @Before
    fun setUp() = TestApp.reset()

    private fun open(id: Int): ProductDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("id", id)
        val activity = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // productsData is set once the detail has loaded; the collect, inquiry and call steps act
        // on it.
        TestApp.waitFor { activity.productsData != null }
        return activity
    }

    /** The inquiries the stand-in server has stored (it has no accessor for them). */
    private fun inquiries(): List<Any?> {
        // Reads the server's private store field and then its t map by reflection; if either name
        // does not match, getDeclaredField throws and the test fails.
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(TestApp.server)
        val tables = store.javaClass.getDeclaredField("t").apply { isAccessible = true }.get(store) as Map<*, *>
        // Reads and copies the list while holding the store's lock; a missing inquiries table
        // gives an empty list.
        return synchronized(store) { (tables["inquiries"] as List<*>?).orEmpty().toList() }
    }

    private fun fill(dialog: Dialog, name: String, phone: String, content: String) {
        dialog.findViewById<EditText>(R.id.etMsgRealName).setText(name)
        dialog.findViewById<EditText>(R.id.etMsgPhone).setText(phone)
        dialog.findViewById<EditText>(R.id.etMsgContent).setText(content)
        // Confirm is pressed even for invalid input, so the dialog's own checks run and toast.
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
    }

    @Test
    fun collectsInquiresCallsAndShares() {
        TestApp.login("13700006001")
        val activity = open(5)
        val collect = activity.findViewById<TextView>(R.id.tvBtnCollection)
        collect.performClick()
        // Each toggle is confirmed by its toast before the button label is checked against the new
        // state.
        TestApp.waitFor { TestApp.toast() == "已收藏" }
        assertEquals("已收藏", collect.text.toString())
        collect.performClick()
        TestApp.waitFor { TestApp.toast() == "已取消" }
        assertEquals("收藏", collect.text.toString())

        activity.findViewById<View>(R.id.tvMessage).performClick()
        // messageBox is the dialog the inquiry button just opened; the `!!` fails the test if it
        // was not created.
        val box = activity.messageBox!!
        fill(box, "王工", "13700006001", "请报价50台")
        TestApp.waitFor { TestApp.toast() == "提交成功" }
        assertFalse(box.isShowing)
        // A stored inquiry must contain both the message and the product's name, matched on its
        // string form.
        assertTrue(inquiries().any { "$it".contains("请报价50台") && "$it".contains("LED消防应急灯") })

        activity.findViewById<View>(R.id.tvTel).performClick()
        // The call button first shows a confirm dialog with the number; the dial intent is started
        // only after confirm.
        TestApp.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_msg)?.text == "021-55501234" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:021-55501234", dial.data.toString())

        // Share: consent first, then the board; WeChat hands the link to the system share sheet.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.ivBtnShare).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        // The first board item is taken; the started chooser carries the send intent in
        // EXTRA_INTENT, and its text must hold the product link for id 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://shop.example/home/productDetail?id=5&code="))
        assertEquals("分享成功", TestApp.toast())
        // Reads PlatformConfig's static configs map by reflection to check the WeChat secret
        // against the application's key.
        val keys = PlatformConfig::class.java.getDeclaredField("configs").apply { isAccessible = true }.get(null) as Map<*, *>
        assertEquals(NordeZaApplication.weixin_appkey, keys["weixin.secret"])
    }

    @Test
    fun theInquiryChecksNamePhoneAndLength() {
        val activity = open(5)
        activity.findViewById<View>(R.id.tvMessage).performClick()
        val box = activity.messageBox!!
        // A blank name is reported even though the phone is also short. Then an empty phone is
        // reported. Then, with "123" passing the phone check, 101 characters, one past the 100
        // limit, is reported.
        fill(box, " ", "123", "")
        assertEquals("姓名不能为空！", TestApp.toast())
        fill(box, "王工", "", "")
        assertEquals("联系电话不能为空！", TestApp.toast())
        fill(box, "王工", "123", "字".repeat(101))
        assertEquals("留言内容不能超过100字！", TestApp.toast())
        // Rejected input keeps the dialog open.
        assertTrue(box.isShowing)
    }

    @Test
    fun anInquiryGoesOutWhenTheDetailFailedToLoad() {
        TestApp.login("13700006002")
        // The next detail request fails and the screen shows its timeout toast; unlike open, this
        // does not wait for productsData, and the inquiry must still submit.
        TestApp.server.failNext("/api/productDetail")
        val activity = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("id", 5)).setup().get()
        TestApp.waitFor { TestApp.toast() == "服务器连接超时，请稍后再试" }
        activity.findViewById<View>(R.id.tvMessage).performClick()
        fill(activity.messageBox!!, "王工", "13700006002", "请报价")
        TestApp.waitFor { TestApp.toast() == "提交成功" }
    }

    @Test
    fun collectingLoggedOutOpensLogin() {
        val activity = open(5)
        activity.findViewById<View>(R.id.tvBtnCollection).performClick()
        // When logged out, the collect tap starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
