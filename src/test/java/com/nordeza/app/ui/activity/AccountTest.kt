/*
 * Robolectric tests of the account screens, each starting from TestApp.reset so that preferences
 * and toasts from earlier tests are gone. Tests that need a session first log in through
 * TestApp.login, each with a number of its own, because the server is shared by the whole run.
 * Screens are either built directly or taken from the intent the previous screen started, through
 * Screens.started, which is imported as next and also checks the target class. Server answers
 * arrive on the main looper, so checks on loaded text sit inside TestApp.waitFor, while local
 * input checks are asserted right after the click.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.Screens.started as next
import com.nordeza.app.util.SPUtils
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

/** J27: profile, nickname, phone change and the settings screen. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Used by every assertion on shown text; it reads from the receiving activity, so the same id
     * can be checked on different screens.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Builds a fresh profile on each call, since after an edit only a newly built profile shows
     * the data reloaded from the server.
     */
    private fun profile() = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()

    @Test
    fun changesTheNicknameAndShowsItOnTheProfile() {
        TestApp.login("13700009001")
        val info = profile()
        // The profile masks the phone by keeping its first three and last four digits, so
        // 13700009001 shows as 137****9001; seeing that text also means the profile request has
        // answered.
        TestApp.waitFor { info.text(R.id.tvAuiPhone) == "137****9001" }
        info.findViewById<View>(R.id.flAuiBtnNickname).performClick()
        val edit = next(info, UpdateUserInfoActivity::class.java)
        edit.findViewById<EditText>(R.id.etAuiNickname).setText("老兵九号")
        edit.findViewById<View>(R.id.tvAuiBtnEnter).performClick()
        TestApp.waitFor { edit.isFinishing }
        // The toast is read after the edit screen finishes, and the new name is then checked on a
        // newly built profile.
        assertEquals("提交成功，审核中…", TestApp.toast())
        val again = profile()
        TestApp.waitFor { again.text(R.id.tvNickName) == "老兵九号" }
    }

    @Test
    fun aNicknameOverEightCharactersIsRefused() {
        // No login is needed because the length limit is checked on the screen before any request;
        // the nine characters are one over the limit, so the toast is there right after the click.
        val edit = Robolectric.buildActivity(UpdateUserInfoActivity::class.java).setup().get()
        edit.findViewById<EditText>(R.id.etAuiNickname).setText("一二三四五六七八九")
        edit.findViewById<View>(R.id.tvAuiBtnEnter).performClick()
        assertEquals("昵称最多8个字符", TestApp.toast())
    }

    @Test
    fun changesThePhoneWithTwoSmsCodes() {
        TestApp.login("13700009002")
        val info = profile()
        TestApp.waitFor { info.text(R.id.tvAuiPhone).isNotEmpty() }
        info.findViewById<View>(R.id.flAuiBtnPhone).performClick()
        val step1 = next(info, UpdatePhoneActivity::class.java)
        TestApp.waitFor { step1.text(R.id.tvAupNowPhone) == "137****9002" }
        // The code button sends nothing until the slider has been dragged to its end, as
        // thePhoneStepsCheckSliderAndNumber shows.
        TestApp.drag(step1.findViewById(R.id.svApp))
        step1.findViewById<View>(R.id.tvAupBtnCode).performClick()
        TestApp.waitFor { TestApp.toast() == "发送成功" }
        // The second argument of lastCode is 1 at login, 2 for the current number and 3 for the
        // new number, so each step reads its own code from the server's log.
        step1.findViewById<EditText>(R.id.etAupCode).setText(TestApp.server.lastCode("13700009002", 2))
        step1.findViewById<View>(R.id.tvAupBtnEnter).performClick()
        TestApp.waitFor { step1.isFinishing }

        val step2 = next(step1, UpdatePhone2Activity::class.java)
        // On step two, the view with id tvAupNowPhone is an editable field that takes the new
        // number.
        step2.findViewById<EditText>(R.id.tvAupNowPhone).setText("13700009012")
        TestApp.drag(step2.findViewById(R.id.svApp))
        step2.findViewById<View>(R.id.tvAupBtnCode).performClick()
        TestApp.waitFor { TestApp.toast() == "发送成功" }
        step2.findViewById<EditText>(R.id.etAupCode).setText(TestApp.server.lastCode("13700009012", 3))
        step2.findViewById<View>(R.id.tvAupBtnEnter).performClick()
        TestApp.waitFor { step2.isFinishing }
        assertEquals("修改成功", TestApp.toast())
        // After the change, the stored user name is the new number, and a fresh profile shows it
        // masked.
        assertEquals("13700009012", SPUtils.getInstance().getValue("USER_NAME", ""))
        val again = profile()
        TestApp.waitFor { again.text(R.id.tvAuiPhone) == "137****9012" }
    }

    @Test
    fun thePhoneStepsCheckSliderAndNumber() {
        // Logged in, so the screen's own profile request answers without a toast of its own.
        TestApp.login("13700009010")
        // The slider is never dragged, so the code button stops at the slider check; on step two,
        // 1370000 has only seven digits and fails the number check.
        val step1 = Robolectric.buildActivity(UpdatePhoneActivity::class.java).setup().get()
        step1.findViewById<View>(R.id.tvAupBtnCode).performClick()
        assertEquals("请按住滑块，拖动到最右边", TestApp.toast())
        val step2 = Robolectric.buildActivity(UpdatePhone2Activity::class.java).setup().get()
        step2.findViewById<EditText>(R.id.tvAupNowPhone).setText("1370000")
        step2.findViewById<View>(R.id.tvAupBtnCode).performClick()
        assertEquals("手机号码格式不正确", TestApp.toast())
    }

    @Test
    fun cancellingTheAccountClearsTheToken() {
        TestApp.login("13700009003")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.flSettingBtnCancel).performClick()
        // Cancelling the account asks for confirmation in a dialog, and only its confirm view
        // sends the request, after which the settings screen finishes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        TestApp.waitFor { setting.isFinishing }
        // Because of the empty default, a token that was removed or cleared both read as an empty
        // string.
        assertEquals("", SPUtils.getInstance().getValue("TOKEN", ""))
    }

    @Test
    fun theCacheSizeKeepsItsFraction() {
        val app = RuntimeEnvironment.getApplication()
        // Both cache folders are emptied first, so that only the file written next is counted.
        listOfNotNull(app.cacheDir, app.externalCacheDir).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        File(app.cacheDir, "cached.bin").writeBytes(ByteArray(800 * 1024))
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // 800 × 1024 = 819200 bytes, and 819200 / 1024 / 1024 = 0.78125, which the screen shows
        // with two decimals as 0.78MB.
        assertEquals("0.78MB", setting.text(R.id.tvSettingCacheSize))
    }

    @Test
    fun anAgreementOpensFromTheSettingsAndCloses() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.flSettingBtnProtocol).performClick()
        // The agreement screen is built from the intent the settings screen started, then taken
        // through pause, stop and destroy, so that closing it runs inside the test.
        val agreement = Robolectric.buildActivity(ProtocolActivity::class.java, shadowOf(setting).nextStartedActivity).setup()
        assertEquals("用户注册协议", agreement.get().text(R.id.tvTitleBar))
        agreement.pause().stop().destroy()
    }

    @Test
    fun theUpdateCheckSaysTheAppIsCurrent() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The version name shows without any request; the update check then answers with a toast
        // once the server replies.
        assertEquals("v2.0.0", setting.text(R.id.tvSettingVersionName))
        setting.findViewById<View>(R.id.flSettingBtnVersion).performClick()
        TestApp.waitFor { TestApp.toast() == "已经是最新版本" }
    }
}
