/*
 * Robolectric tests of the news tab and news detail. The first test hosts NewsFragment in a plain
 * AppCompatActivity and picks the second news class. It narrows that class with a search word,
 * opens the single match in NewsDetailActivity and collects it as a logged-in user. The second
 * test opens a detail without logging in and expects a collect tap to start LoginActivity.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.Screens.started
import com.nordeza.app.ui.Screens.texts
import com.nordeza.app.ui.activity.LoginActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsFragmentTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun picksAClassSearchesOpensAndCollectsANews() {
        TestApp.login("13700050001")
        // The news tab, hosted as MainActivity hosts it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // AppTheme is set before the fragment is added, so its views, such as the TabLayout,
        // inflate under it.
        host.setTheme(R.style.AppTheme)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment()).commitNow()
        val tabs = host.findViewById<TabLayout>(R.id.newTabLayout)
        val rv = host.findViewById<RecyclerView>(R.id.rvNews)
        // Three class tabs and a filled list mean that both the classes and the first class's news
        // have loaded.
        TestApp.waitFor { tabs.tabCount == 3 && texts(rv, R.id.tvNewsName).isNotEmpty() }

        tabs.getTabAt(1)!!.select()
        // Class 1 holds exactly these two titles; the search below keeps only the one that
        // contains 修订.
        TestApp.waitFor { texts(rv, R.id.tvNewsName) == listOf("高层建筑消防管理规定", "消防法修订要点解读") }
        host.findViewById<EditText>(R.id.etNewsSearch).setText("修订")
        host.findViewById<View>(R.id.llNewsBtnSearch).performClick()
        TestApp.waitFor { texts(rv, R.id.tvNewsName) == listOf("消防法修订要点解读") }
        // Tapping the only remaining row starts the detail for that news.
        rv.getChildAt(0).performClick()

        val detail = started(host, NewsDetailActivity::class.java)
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.toString() == "消防法修订要点解读" }
        // The source is shown after the 来源： prefix.
        assertEquals("来源：法规在线", detail.findViewById<TextView>(R.id.tvSource).text.toString())
        val collect = detail.findViewById<TextView>(R.id.tvCollect)
        collect.performClick()
        // A successful collect changes the button text and shows the same text as a toast.
        TestApp.waitFor { collect.text.toString() == "已收藏" }
        assertEquals("已收藏", TestApp.toast())
    }

    @Test
    fun collectingLoggedOutOpensLogin() {
        // News id 1 is opened directly, and this test never logs in.
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent().putExtra("id", 1)).setup().get()
        // The tap waits for the title, so it lands on a loaded detail.
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        detail.findViewById<View>(R.id.tvCollect).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
