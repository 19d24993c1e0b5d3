package com.nordeza.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.view.ViewGroup
import android.widget.TextView
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.http.ModelLoader
import com.nordeza.app.ui.activity.LoginActivity
import com.nordeza.app.util.SPUtils
import com.nordeza.server.StubServer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * What the tests share: one stand-in server for the whole run (the app's Retrofit client is built
 * once, so it keeps the first base URL), and waiting on the main looper for async answers.
 */
object TestApp {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("nordeza.base_url", it.baseUrl()) }
    }

    /** Starts the server, and clears what an earlier test left in SharedPreferences. */
    fun reset() {
        server
        // Answers to requests an earlier test left running land now, not in the middle of this one.
        val end = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > end }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        ShadowToast.reset()
        SPUtils.getInstance().clear()
    }

    /** Runs the main looper until [done] holds, for up to twenty seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs a request through the app's ModelLoader, as test set-up. */
    fun <T> call(block: suspend ModelLoader.() -> T): T {
        var result: Result<T>? = null
        MainScope().launch { result = runCatching { ModelLoader().block() } }
        waitFor { result != null }
        return result!!.getOrThrow()
    }

    /**
     * Logs [phone] in through LoginActivity as a user does: phone, slider, SMS code from the
     * server's log, agreement, log in. Returns the finished activity.
     */
    fun login(phone: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etLoginPhoneV).setText(phone)
        drag(activity.findViewById(R.id.svLogin))
        activity.findViewById<View>(R.id.tvLoginBtnCode).performClick()
        waitFor { toast() == "发送成功" }
        activity.findViewById<EditText>(R.id.etLoginCodeV).setText(server.lastCode(phone, 1))
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvLoginBtnEnter).performClick()
        waitFor { activity.isFinishing }
        return activity
    }

    /**
     * Answers the image picker [activity] opened last with an image while the app's upload folder
     * cannot be made (a file stands in its place), and waits until the screen says so with its
     * loading dialogs closed.
     */
    fun pickWithoutStorage(activity: BaseActivity) {
        val folder = File(activity.getExternalFilesDir(null), "上传图片")
        folder.deleteRecursively()
        folder.writeText("")
        try {
            val picker = shadowOf(activity).nextStartedActivityForResult
            val image = File(activity.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            waitFor { toast() == "文件获取失败" }
        } finally {
            folder.delete()
        }
        waitFor { !activity.requestDialog.isShowing && !activity.requestDialogBg.isShowing }
    }

    /**
     * Loads more through [srl] while the server drops the next call to [path], then loads more
     * again; returns the page that second call asked for.
     */
    fun pageAfterAFailedLoadMore(srl: SmartRefreshLayout, path: String): String {
        server.failNext(path)
        srl.autoLoadMore()
        waitFor { toast() == "服务器连接超时，请稍后再试" }
        val before = server.lastParams(path)
        srl.autoLoadMore()
        waitFor { server.lastParams(path) !== before }
        return server.lastParams(path)!!.get("page").asString
    }

    /** Drags a SlidingView's thumb from its left edge past its right end, as a finger would. */
    fun drag(slider: View) {
        val t = SystemClock.uptimeMillis()
        val y = slider.height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to slider.width + 10f, MotionEvent.ACTION_UP to slider.width + 10f)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    /** The text of the last toast: the app's ToastUtils shows it in a view of its own. */
    fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let(::text)
    }

    private fun text(view: View): String? = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { text(view.getChildAt(it)) }
        else -> null
    }
}
