package com.nordeza.app.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun logsInWithTheSmsCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = "13711112222"
        activity.findViewById<EditText>(R.id.etLoginPhoneV).setText(phone)
        drag(activity.findViewById(R.id.svLogin))
        activity.findViewById<View>(R.id.tvLoginBtnCode).performClick()
        TestApp.waitFor { TestApp.server.lastCode(phone, 1) != null && TestApp.toast() == "发送成功" }

        activity.findViewById<EditText>(R.id.etLoginCodeV).setText(TestApp.server.lastCode(phone, 1))
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvLoginBtnEnter).performClick()
        TestApp.waitFor { activity.isFinishing }

        val sp = SPUtils.getInstance()
        assertTrue("${sp.getValue("TOKEN", "")}".isNotEmpty())
        assertEquals(phone, sp.getValue("USER_NAME", ""))
        assertTrue("${sp.getValue("SHARE_CODE", "")}".isNotEmpty())
        assertEquals("登录成功", TestApp.toast())
    }

    @Test
    fun anEmptyPhoneGetsNoCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvLoginBtnCode).performClick()
        assertEquals("手机号码不能为空", TestApp.toast())
    }

    /** Drags the slider's thumb from its left edge past its right end, as a finger would. */
    private fun drag(slider: View) {
        val t = SystemClock.uptimeMillis()
        val y = slider.height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to slider.width + 10f, MotionEvent.ACTION_UP to slider.width + 10f)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }
}
