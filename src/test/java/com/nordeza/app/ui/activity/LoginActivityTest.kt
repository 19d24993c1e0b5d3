/*
 * Checks the SMS login from LoginActivity and the refusal of a code request that has no phone
 * number.
 */
package com.nordeza.app.ui.activity

import android.view.View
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
        TestApp.login("13711112222")

        val sp = SPUtils.getInstance()
        // A login stores the token, the phone as user name and the share code in SPUtils; reset
        // clears them beforehand, so these values come from this login.
        assertTrue("${sp.getValue("TOKEN", "")}".isNotEmpty())
        assertEquals("13711112222", sp.getValue("USER_NAME", ""))
        assertTrue("${sp.getValue("SHARE_CODE", "")}".isNotEmpty())
        assertEquals("登录成功", TestApp.toast())
    }

    @Test
    fun anEmptyPhoneGetsNoCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // No phone was typed, so the code request is refused with a toast.
        activity.findViewById<View>(R.id.tvLoginBtnCode).performClick()
        assertEquals("手机号码不能为空", TestApp.toast())
    }
}
