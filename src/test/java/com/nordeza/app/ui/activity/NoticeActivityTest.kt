/*
 * Robolectric tests for the notice list and notice detail screens, run against the app's test
 * backend after TestApp.reset. The list case waits for rows to load. It then taps the newest row
 * and a banner page, and checks the intent each tap queues. The load-more case hands the list's
 * refresh layout and endpoint to TestApp.pageAfterAFailedLoadMore. The detail case opens a notice
 * by id and reads its title, time, content and info row.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.Screens.texts
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticeActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun listsTheNoticesAndOpensOne() {
        val list = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvNews)
        // Newest first.
        TestApp.waitFor { texts(rv, R.id.tvNewsName).take(2) == listOf("系统维护通知", "应急专家招募") }
        // The first child is the newest notice, so its click must start NoticeDetailActivity with
        // that notice's id, 6.
        rv.getChildAt(0).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(NoticeDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(6, intent.getIntExtra("id", 0))

        // The third banner is course 5, an H5 page: it opens with the course's id.
        val banner = list.findViewById<Banner<*, *>>(R.id.banner)
        banner.setCurrentItem(3, false) // looping puts one page before the first banner
        // Setting the item does not bind the page at once, so the test waits until position 3 has
        // a view holder before clicking it; otherwise the `!!` below would fail.
        TestApp.waitFor { (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(3) != null }
        (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // The banner click may not start the web screen immediately, so the test peeks until an
        // intent is queued before taking it.
        TestApp.waitFor { shadowOf(list).peekNextStartedActivity() != null }
        val web = shadowOf(list).nextStartedActivity
        assertEquals(DetailWebActivity::class.java.name, web.component!!.className)
        assertEquals(5, web.getIntExtra("id", -1))
    }

    @Test
    fun aFailedLoadMoreIsAskedForAgain() {
        val list = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        // Waits for the first page and for the request dialog to close, so the failed load-more
        // does not overlap the first load; the helper returns the page asked for next, here 2.
        TestApp.waitFor { texts(list.findViewById(R.id.rvNews), R.id.tvNewsName).isNotEmpty() && !list.requestDialog.isShowing }
        assertEquals("2", TestApp.pageAfterAFailedLoadMore(list.findViewById(R.id.srlNews), "/api/placardList"))
    }

    @Test
    fun showsANotice() {
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, Intent().putExtra("id", 1)).setup().get()
        val title = detail.findViewById<TextView>(R.id.tvTitle)
        TestApp.waitFor { title.text.isNotEmpty() }
        assertEquals("平台正式上线", title.text.toString())
        // The expected text is formatted with TimeUtils while the test runs, so it follows the
        // runner's time zone rather than a fixed string.
        assertEquals(TimeUtils.millis2String(1714521600000L), detail.findViewById<TextView>(R.id.tvSource).text.toString())
        assertEquals("诺德消防平台正式上线，欢迎使用。", detail.findViewById<TextView>(R.id.tvContent).text.toString().trim())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llDetailInfo).visibility)
    }
}
