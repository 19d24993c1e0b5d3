/*
 * Drives the course list and detail screens through Robolectric against TestApp.server: class tabs
 * and search narrow the list, a row opens its detail, collecting toggles, and a failed load-more
 * is asked for again with the same page.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.Screens.started
import com.nordeza.app.ui.Screens.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun picksAClassSearchesOpensAndCollectsACourse() {
        TestApp.login("13700050003")
        val list = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        val tabs = list.findViewById<TabLayout>(R.id.newTabLayout)
        val rv = list.findViewById<RecyclerView>(R.id.rvNews)
        // Waits for the three class tabs and the first tab's one course together, so the tab
        // switch below comes after the first load.
        TestApp.waitFor { tabs.tabCount == 3 && texts(rv, R.id.tvCourseName) == listOf("消防基础知识入门") }
        tabs.getTabAt(1)!!.select()
        TestApp.waitFor { texts(rv, R.id.tvCourseName) == listOf("室内消火栓操作培训", "灭火器的正确使用方法") }
        list.findViewById<EditText>(R.id.etGoodsSearch).setText("灭火器")
        list.findViewById<View>(R.id.ivGoodsSearchBtn).performClick()
        // The search keeps the selected class: of its two courses, only the one matching the query
        // stays.
        TestApp.waitFor { texts(rv, R.id.tvCourseName) == listOf("灭火器的正确使用方法") }
        rv.getChildAt(0).performClick()

        val detail = started(list, CourseDetailActivity::class.java)
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.toString() == "灭火器的正确使用方法" }
        val docs = detail.findViewById<LinearLayout>(R.id.llDocument)
        // Each document is a child view of llDocument; the first one shows its file name.
        assertEquals("guide.pdf", docs.getChildAt(0).findViewById<TextView>(R.id.tvDocumentName).text.toString())
        val collect = detail.findViewById<TextView>(R.id.tvCollect)
        collect.performClick()
        // The label changes only once the server answers, hence a wait rather than an assert.
        TestApp.waitFor { collect.text.toString() == "已收藏" }
    }

    @Test
    fun aFailedLoadMoreIsAskedForAgain() {
        val list = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        TestApp.waitFor { texts(list.findViewById(R.id.rvNews), R.id.tvCourseName).isNotEmpty() && !list.requestDialog.isShowing }
        // Page 1 is loaded and the dropped load-more asked for page 2, so the retry must ask for 2
        // again, not 3.
        assertEquals("2", TestApp.pageAfterAFailedLoadMore(list.findViewById(R.id.srlNews), "/api/knowledgeList"))
    }

    @Test
    fun aSecondTapUncollects() {
        TestApp.login("13700050004")
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, Intent().putExtra("id", 4)).setup().get()
        val collect = detail.findViewById<TextView>(R.id.tvCollect)
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        collect.performClick()
        TestApp.waitFor { collect.text.toString() == "已收藏" }
        // Moves the emulated clock one second on, so the two taps are a second apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        collect.performClick()
        TestApp.waitFor { collect.text.toString() == "收藏" }
        assertEquals("已取消", TestApp.toast())
    }
}
