/*
 * Robolectric tests for the points log and its detail, the month picker, the invitation page,
 * company binding and the about-us page. Small extensions read a view's text, count real log rows
 * and pick a filter button from the latest dialog. Where a user is needed, a case logs in with its
 * own account, opens the screen with start and waits with TestApp.waitFor until server data shows
 * before clicking. Results between screens are passed back by hand through Robolectric shadows.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J22 points, J23 invitations, J24 company binding, J28 about us. */
@RunWith(RobolectricTestRunner::class)
class PointsAndCompanyTest {

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Builds and fully sets up the activity; a null intent leaves the intent to Robolectric's
     * default.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Log rows shown; the adapter counts its empty view as one item. */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.rvAril).adapter!!.run {
        // itemCount 1 with view type 0 is one real row and gives 1. itemCount 1 with any other
        // type is the empty view and gives 0. itemCount 3 gives 3.
        if (itemCount == 1 && getItemViewType(0) != 0) 0 else itemCount
    }

    private fun Activity.filter(button: Int) {
        findViewById<View>(R.id.tvArilTypeFilter).performClick()
        // The filter view opens a dialog; tapping the given button in the newest dialog applies
        // that filter.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    @Test
    fun filtersThePointsLogAndOpensAnEntry() {
        TestApp.login("13700009004")
        val list = start(IntegralListActivity::class.java)
        // This account is expected to start with 50 points and exactly one log entry.
        TestApp.waitFor { list.text(R.id.tvMineIntegral) == "50" && list.rows() == 1 }
        list.filter(R.id.tvDriBtnExpend)
        // The expense filter relabels the filter view and leaves no rows, since the only entry is
        // income, as the next step shows.
        TestApp.waitFor { list.text(R.id.tvArilTypeFilter) == "出账" && list.rows() == 0 }
        list.filter(R.id.tvDriBtnIncome)
        TestApp.waitFor { list.rows() == 1 }

        val rv = list.findViewById<RecyclerView>(R.id.rvAril)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click only queues an intent, so the detail screen is built from that intent here.
        val detail = start(IntegralListDetailActivity::class.java, shadowOf(list).nextStartedActivity)
        assertEquals("入账", detail.text(R.id.tvArildStatus))
        assertEquals("+50.00", detail.text(R.id.tvArildPoint))
        assertEquals("注册奖励", detail.text(R.id.tvIntegralDesc))
    }

    @Test
    fun aFailedLoadMoreOfTheLogIsAskedForAgain() {
        TestApp.login("13700009015")
        val list = start(IntegralListActivity::class.java)
        // Waits for the first page and for the dialog to close, so the failed load-more does not
        // overlap the first load; the helper returns the page asked for next, 2.
        TestApp.waitFor { list.rows() == 1 && !list.requestDialog.isShowing }
        assertEquals("2", TestApp.pageAfterAFailedLoadMore(list.findViewById(R.id.srlAril), "/api/jfList"))
    }

    @Test
    fun aMonthPickedOnTheWheelsFiltersTheLog() {
        TestApp.login("13700009014")
        val list = start(IntegralListActivity::class.java)
        TestApp.waitFor { list.rows() == 1 }
        list.findViewById<View>(R.id.tvArilBtnChooseTime).performClick()
        val request = shadowOf(list).nextStartedActivity
        val choose = start(ChooseTimeActivity::class.java, request)
        // Year positions count from 1900, so 2020 is position 120. Month positions count from 0,
        // so position 2 is March, shown as 2020-03.
        choose.findViewById<ListView>(R.id.wpActYear).performItemClick(null, 2020 - 1900, 0)
        choose.findViewById<ListView>(R.id.wpActMonth).performItemClick(null, 2, 0)
        assertEquals("2020-03", choose.text(R.id.tvActShowTime))
        choose.findViewById<View>(R.id.tvTitleBarBtnRight).performClick()
        val result = shadowOf(choose)
        assertEquals(ChooseTimeActivity.CHOOSE_TIME_RESULT_CODE, result.resultCode)
        // The picker was built separately, so its result code and intent are handed back to the
        // list with the original request.
        shadowOf(list).receiveResult(request, result.resultCode, result.resultIntent)
        // The chosen month becomes the button's text. With no entries in that month, the log
        // empties.
        TestApp.waitFor { list.text(R.id.tvArilBtnChooseTime) == "2020-03" && list.rows() == 0 }
    }

    @Test
    fun theInvitePageShowsTheLinkAndStats() {
        TestApp.login("13700009005")
        val share = start(MyShareActivity::class.java)
        // The description arrives with the server data, so its prefix shows that the page has
        // loaded.
        TestApp.waitFor { share.text(R.id.tvInviteDesc).startsWith("注：每邀请一人，获得10积分") }
        assertEquals("0", share.text(R.id.tvInviteTotal))
        share.findViewById<View>(R.id.tvAmsCopy).performClick()
        assertEquals("复制成功，请打开微信或QQ发送给好友。", TestApp.toast())
        val clip = share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The expected link ends with the share code saved in SPUtils under SHARE_CODE, read when
        // the assertion runs.
        assertEquals("https://app.example/home/register?invite_code=${SPUtils.getInstance().getValue("SHARE_CODE", "")}",
            clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theInvitePageWithoutAShareCodeAsksForLoginThenLinksTheCode() {
        val share = start(MyShareActivity::class.java)
        // With no stored share code, the page opens LoginActivity for a result as soon as it
        // starts.
        val login = shadowOf(share).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        TestApp.waitFor { !share.requestDialog.isShowing }
        TestApp.login("13700009016")
        // The login screen comes back with the request code it was opened with.
        shadowOf(share).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null)
        share.findViewById<View>(R.id.tvAmsCopy).performClick()
        val clip = share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://app.example/home/register?invite_code=${SPUtils.getInstance().getValue("SHARE_CODE", "")}",
            clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun bindsACompanyBySeededTaxCode() {
        TestApp.login("13700009006")
        val bind = start(CompanyBindActivity::class.java)
        // The spaces around the code must not stop the match with the seeded tax code; success
        // finishes the screen.
        bind.findViewById<EditText>(R.id.companyEdit).setText(" 91310000MA1FL0001X ")
        bind.findViewById<View>(R.id.tvBtn).performClick()
        TestApp.waitFor { bind.isFinishing }
        assertEquals("已经提交，请等待管理员审核", TestApp.toast())
    }

    @Test
    fun bindingWithoutATaxCodeIsRefused() {
        val bind = start(CompanyBindActivity::class.java)
        // Whitespace alone counts as no code: the screen toasts and stays open.
        bind.findViewById<EditText>(R.id.companyEdit).setText("  ")
        bind.findViewById<View>(R.id.tvBtn).performClick()
        assertEquals("请填写企业统一社会信用代码", TestApp.toast())
        assertTrue(!bind.isFinishing)
    }

    @Test
    fun aboutUsShowsTheServersDataAndDials() {
        val about = start(AboutUsActivity::class.java)
        // Tapping the phone before the data arrives starts nothing.
        about.findViewById<View>(R.id.tvPhone).performClick()
        assertNull(shadowOf(about).nextStartedActivity)
        TestApp.waitFor { about.text(R.id.tvName) == "诺德消防" }
        assertEquals("021-55501234", about.text(R.id.tvPhone))
        assertEquals("service@nordeza.example", about.text(R.id.tvEmail))
        about.findViewById<View>(R.id.tvPhone).performClick()
        // Once the data is loaded, the same tap starts a dial intent for the loaded number.
        val dial = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:021-55501234", dial.dataString)
        about.findViewById<View>(R.id.ivPlay).performClick()
        val play = shadowOf(about).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertTrue(play.getStringExtra("videoPath")!!.endsWith("/files/demo.mp4"))
    }
}
