/*
 * Robolectric tests of SearchActivity. A search fills each of the four result tabs with a count
 * and a matching list and adds the term to the stored history. A blank search changes nothing, and
 * deleting a history chip keeps the other terms in order. Each test starts from TestApp.reset().
 * Where history matters, a test seeds the HISTORY_SEARCH preference before open(). Searches go
 * through type(), which returns only once no request dialog is showing.
 */
package com.nordeza.app.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.util.SPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    /** Types [text], taps 搜索 and waits until the counts and the four lists have answered. */
    private fun SearchActivity.type(text: String) {
        findViewById<EditText>(R.id.etSearchContent).setText(text)
        findViewById<View>(R.id.tvSearchBtnSearch).performClick()
        // A search counts as answered when no request dialog is showing, neither the activity's
        // nor that of any pager page from 0 to 3. The casts require all four pages to be
        // BaseFragment instances.
        TestApp.waitFor { !requestDialog.isShowing && (0..3).none { (mAdapterTopPager.getItem(it) as BaseFragment).requestDialog.isShowing } }
    }

    private fun history() = SPUtils.getInstance().getValue("HISTORY_SEARCH", "")

    @Test
    fun searchShowsTheFourCountsAndLists() {
        // One older term is stored first, so the last check shows that new terms are added after
        // what was already there.
        SPUtils.getInstance().putValue("HISTORY_SEARCH", "[\"灭火器\"]")
        val activity = open()
        activity.type("应急")
        activity.type("消防")
        val tabs = activity.findViewById<TabLayout>(R.id.searchTabLayout)
        // Once a search has run, the history panel is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llSearchOld).visibility)
        // Pages 0, 1 and 3 list into rvFR and page 2 into recyclerview; the index i is both the
        // tab and the page.
        listOf(R.id.rvFR, R.id.rvFR, R.id.recyclerview, R.id.rvFR).forEachIndexed { i, id ->
            val count = Regex("（(\\d+)）").find(tabs.title(i))!!.groupValues[1].toInt()
            assertTrue(count > 0)
            assertEquals(count, page(activity.mAdapterTopPager, i, id).rows())
        }
        // Both searches follow the seeded term, oldest first.
        assertEquals("[\"灭火器\",\"应急\",\"消防\"]", history())
    }

    @Test
    fun aFailedLoadMoreOfQuestionsIsAskedForAgain() {
        val activity = open()
        activity.type("消防")
        val qa = (activity.mAdapterTopPager.getItem(1) as BaseFragment).requireView().findViewById<SmartRefreshLayout>(R.id.srlFr)
        // The load of the next question page is made to fail. Expecting page 2 means the retry
        // asks for the failed page again instead of moving on.
        assertEquals("2", TestApp.pageAfterAFailedLoadMore(qa, "/api/questionList"))
    }

    @Test
    fun aBlankSearchDoesNothing() {
        val activity = open()
        // Spaces alone count as blank. The history panel stays, the clear button stays hidden,
        // nothing is stored and tab 0 keeps its plain title with no count.
        activity.type("   ")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llSearchOld).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivBtnClean).visibility)
        assertEquals("", history())
        assertEquals("产品", activity.findViewById<TabLayout>(R.id.searchTabLayout).title(0))
    }

    @Test
    fun aDeletedHistoryChipKeepsTheRestInOrder() {
        SPUtils.getInstance().putValue("HISTORY_SEARCH", "[\"a\",\"b\",\"c\"]")
        val activity = open()
        val chips = page0(activity)
        // The chips show the newest term first, so row 0 holds c, the last one stored.
        assertEquals("c", (chips.row(0, R.id.tvIsfFlowlayout) as TextView).text)
        // Row 1 is b; deleting it leaves a and c in their stored order.
        chips.row(1, R.id.ivHistoryDelete).performClick()
        assertEquals("[\"a\",\"c\"]", history())
        assertEquals(2, page0(activity).rows())
    }

    /**
     * A RecyclerView creates its row views only during layout. So the chips list is measured and
     * laid out at 1080 by 1920 each time it is read, which also picks up rows removed since the
     * last read.
     */
    private fun page0(activity: SearchActivity) =
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSearchFlowlayout).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
}
