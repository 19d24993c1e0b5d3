package com.nordeza.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nordeza.app.util.SPUtils
import com.nordeza.server.StubServer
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
        SPUtils.getInstance().clear()
    }

    /** Runs the main looper until [done] holds, for up to ten seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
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
