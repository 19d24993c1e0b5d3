/*
 * Checks the web detail screen: the title bar and URL it loads for news and courses, the view it
 * adds to a news item's count, and the item a page shares through setItemShare.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailWebActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    /** The views of news [id], as its detail page shows them (opening it counts one). */
    private fun views(id: Int): Int {
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()
        val count = detail.findViewById<TextView>(R.id.tvViewCount)
        TestApp.waitFor { count.text.isNotEmpty() }
        // The text is the number followed by the 浏览 suffix; substringBefore keeps the number, so
        // 12浏览 gives 12.
        return count.text.toString().substringBefore("浏览").toInt()
    }

    @Test
    fun anH5NewsShowsItsPageAndCountsTheView() {
        val before = views(5)
        val url = TestApp.server.baseUrl() + "/files/article.html"
        val intent = Intent().putExtra("id", 5).putExtra("title", "夏季电动车充电安全提示").putExtra("url", url).putExtra("type", "news")
        val web = Robolectric.buildActivity(DetailWebActivity::class.java, intent).setup().get()
        assertEquals("资讯详情", web.findViewById<TextView>(R.id.tvTitleBar).text.toString())
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.wvAsti)).lastLoadedUrl)
        TestApp.waitFor { !web.requestDialog.isShowing }
        // before already includes the first views call; the web page adds one and this views call
        // another, so 7 becomes 9.
        assertEquals(before + 2, views(5))
    }

    @Test
    fun anItemThePageSharesWithoutTitleOrImageOpens() {
        val web = Robolectric.buildActivity(DetailWebActivity::class.java, Intent().putExtra("id", 5).putExtra("type", "course")).setup().get()
        // The shared item has only an id, and it still starts an activity carrying that id.
        web.setItemShare("{\"id\":3}")
        assertEquals(3, shadowOf(web).nextStartedActivity.getIntExtra("id", -1))
    }

    @Test
    fun aCourseWithoutUrlShowsTheDefaultPage() {
        val web = Robolectric.buildActivity(DetailWebActivity::class.java, Intent().putExtra("id", 5).putExtra("type", "course")).setup().get()
        assertEquals("课程详情", web.findViewById<TextView>(R.id.tvTitleBar).text.toString())
        // With no url extra, the page is built from id 5 with the code parameter empty.
        assertEquals("https://app.example/home/knowledgeDetail?id=5&code=", shadowOf(web.findViewById<WebView>(R.id.wvAsti)).lastLoadedUrl)
    }
}
