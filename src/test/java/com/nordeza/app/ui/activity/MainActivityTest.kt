/*
 * Starts MainActivity through Robolectric and checks the first-launch consent dialog, the home
 * tab's list and product buttons, the Mine tab for a logged-in user, a failed session and a guest,
 * and the back-twice exit.
 */
package com.nordeza.app.ui.activity

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.AgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start: consent on first launch and the home tab (J1, J3), the Mine tab (J21). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun firstLaunchAsksConsentThenFillsTheHomeTab() {
        // reset cleared SPUtils, so IS_FIRST_OPEN is unset and the consent dialog shows on start.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val consent = ShadowDialog.getShownDialogs().first { it is AgreementDialog }
        assertTrue(consent.isShowing)
        assertEquals("用户注册协议与隐私政策", consent.findViewById<TextView>(R.id.dialog_title).text.toString())
        consent.findViewById<View>(R.id.dialog_confirm).performClick()
        // After the confirm, a PEM public key is stored asynchronously; IS_FIRST_OPEN is true by
        // the time it is.
        TestApp.waitFor { "${SPUtils.getInstance().getValue("PUBLIC_KEY", "")}".contains("BEGIN PUBLIC KEY") }
        assertEquals(true, SPUtils.getInstance().getValue("IS_FIRST_OPEN", false))

        val qa = main.findViewById<RecyclerView>(R.id.rvQa)
        TestApp.waitFor { (qa.adapter?.itemCount ?: 0) > 1 }
        main.findViewById<View>(R.id.ivHomeBtnProduct3).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ProductListActivity::class.java.name, next.component!!.className)
        // The third product button opens the product list with classId 3.
        assertEquals(3, next.getIntExtra("classId", 0))
    }

    @Test
    fun theMineTabShowsTheUsersSummary() {
        // Marks consent as already given, so the dialog from the first test does not open.
        SPUtils.getInstance().putValue("IS_FIRST_OPEN", true)
        TestApp.login("13712000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavigationViewEx).selectedItemId = R.id.mbm_mine
        // The wait is on the comments count; the other fields are asserted once it shows, for a
        // new user with 50 points and nothing posted.
        TestApp.waitFor { text(main, R.id.tvCommentsNumber) == "评论（0）" }
        assertEquals("用户0001", text(main, R.id.tvMineName))
        assertEquals("50", text(main, R.id.tvMineIntegral))
        assertEquals("发布（0）", text(main, R.id.tvPublishNumber))
        assertEquals("我的收藏：0", text(main, R.id.tvFavNumber))
    }

    @Test
    fun thePointsRowOpensWhenTheSummaryFailedToLoad() {
        SPUtils.getInstance().putValue("IS_FIRST_OPEN", true)
        // With an expired token the Mine summary request fails; the wait below holds until the app
        // has cleared the token.
        SPUtils.getInstance().putValue("TOKEN", "expired")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavigationViewEx).selectedItemId = R.id.mbm_mine
        TestApp.waitFor { SPUtils.getInstance().getValue("TOKEN", "") == "" }
        main.findViewById<View>(R.id.llMineBtnIntegral).performClick()
        // The expired session also opens login, from the request's thread, before or after the tap.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        // generateSequence stops at the first null, so every started activity is drained and their
        // order does not matter.
        assertTrue(IntegralListActivity::class.java.name in started)
    }

    @Test
    fun aGuestIsSentToLogInAndBackTwiceExits() {
        SPUtils.getInstance().putValue("IS_FIRST_OPEN", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavigationViewEx).selectedItemId = R.id.mbm_mine
        // With no token, the Mine tab sends a guest to LoginActivity at once.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first back press only warns and keeps the activity running; the second, right after
        // it, finishes the activity.
        assertEquals("再按一次退出程序", TestApp.toast())
        assertTrue(!main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
