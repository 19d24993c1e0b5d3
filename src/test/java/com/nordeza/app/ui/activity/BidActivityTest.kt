/*
 * Robolectric tests of the bid notices: the list with its class tabs and search, a notice's detail
 * with attachments and collecting, the share board, and notices that open as web pages. open
 * builds the list and waits until the server has filled three tabs and the first rows, so later
 * waits can compare the shown titles against what the server returns. Screens.started takes the
 * intent a screen started, checks its class and builds it.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.Screens.started
import com.nordeza.app.ui.Screens.texts
import com.nordeza.app.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BidActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    private fun open(): Pair<BidActivity, RecyclerView> {
        val list = Robolectric.buildActivity(BidActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvNews)
        // Both conditions are needed: the tabs come from one answer and the rows from another, and
        // a click before both would miss its target.
        TestApp.waitFor { list.findViewById<TabLayout>(R.id.newTabLayout).tabCount == 3 && texts(rv, R.id.tvTitle).isNotEmpty() }
        return list to rv
    }

    @Test
    fun searchesPicksAClassOpensAnAttachmentAndCollects() {
        TestApp.login("13700050002")
        val (list, rv) = open()
        // Search runs on the keyboard's search action rather than on each change of the text, so
        // the editor action is fired by hand.
        list.findViewById<EditText>(R.id.etGoodsSearch).apply { setText("消防") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.waitFor { texts(rv, R.id.tvTitle) == listOf("地铁站消防设施维护招标", "某商业综合体消防改造工程招标") }
        // Selecting the second tab reloads the list with that class, and the search text still
        // narrows it to one notice.
        list.findViewById<TabLayout>(R.id.newTabLayout).getTabAt(1)!!.select()
        TestApp.waitFor { texts(rv, R.id.tvTitle) == listOf("产业园消防维保项目中标公示") }
        rv.getChildAt(0).performClick()

        val detail = started(list, BidDetailActivity::class.java)
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.toString() == "产业园消防维保项目中标公示" }
        assertEquals("分类：中标公示", detail.findViewById<TextView>(R.id.tvSource).text.toString())
        val docs = detail.findViewById<LinearLayout>(R.id.llDocument)
        // The detail lists one row per attachment; this notice has one.
        assertEquals(1, docs.childCount)
        val doc = docs.getChildAt(0).findViewById<TextView>(R.id.tvDocumentName)
        assertEquals("guide.pdf", doc.text.toString())
        doc.performClick()
        val viewer = started(detail, TbsWebViewActivity::class.java)
        // The attachment opens in the web viewer at the server's base URL followed by /files/ and
        // the file name.
        assertEquals(TestApp.server.baseUrl() + "/files/guide.pdf", shadowOf(viewer.findViewById<WebView>(R.id.wvAsti)).lastLoadedUrl)

        val collect = detail.findViewById<TextView>(R.id.tvCollect)
        collect.performClick()
        // The collect button turns into 已收藏 only after the server accepts the request.
        TestApp.waitFor { collect.text.toString() == "已收藏" }
    }

    @Test
    fun aBidWithoutAnIntroductionOpensTheShareBoard() {
        SPUtils.getInstance().putValue("IS_FIRST_OPEN", true)
        // The detail is built straight from an id extra, with no list or login in between.
        val detail = Robolectric.buildActivity(BidDetailActivity::class.java, Intent().putExtra("id", 4)).setup().get()
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.toString() == "学校应急照明灯具采购需求" }
        detail.findViewById<View>(R.id.ivTitleBarBtnRight).performClick()
        // Without an introduction, the share button opens the share board as an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun anH5BidOpensItsWebPage() {
        val (list, rv) = open()
        // The newest bid of the first class is an H5 one.
        assertEquals("地铁站消防设施维护招标", texts(rv, R.id.tvTitle)[0])
        rv.getChildAt(0).performClick()
        // An H5 notice opens no detail screen; its intent goes straight to DetailWebActivity.
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(DetailWebActivity::class.java.name, intent.component!!.className)
        assertEquals("course", intent.getStringExtra("type"))
        // The page URL, like the attachment one, is built from the server's base URL.
        assertEquals(TestApp.server.baseUrl() + "/files/article.html", intent.getStringExtra("url"))
    }
}
