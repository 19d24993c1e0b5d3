/*
 * Robolectric tests for browsing products from the category tab into ProductListActivity. The
 * category fragment is hosted in a bare AppCompatActivity with the app theme. Taps there queue
 * intents, and started turns each into a list screen. waitShown advances the main looper 20 ms per
 * check so the lists lay out rows. names and click read or tap rows by the text in a given view,
 * and the tall screen qualifier keeps every row attached as a child.
 */
package com.nordeza.app.ui.activity

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.fragment.CategoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** J6: CategoryFragment → ProductListActivity, filtered by category, child category, hot and keyword. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1500dp") // tall enough that every row is laid out
class ProductListTest {

    @Before
    fun setUp() = TestApp.reset()

    /** TestApp.waitFor, letting the clock run a frame each turn so the lists lay their rows out. */
    private fun waitShown(done: () -> Boolean) = TestApp.waitFor {
        // Advancing 20 ms on each check lets posted layout work run before done() is evaluated;
        // without it, rows may never become children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    private fun hostCategoryFragment(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, so the fragment's views inflate with AppTheme attributes.
        controller.get().setTheme(R.style.AppTheme)
        val host = controller.setup().get()
        // commitNow attaches the fragment synchronously, so its views can be found as soon as this
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CategoryFragment()).commitNow()
        return host
    }

    /** The names the list rvAc shows, in order. */
    private fun names(activity: ProductListActivity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.rvAc)
        // Only attached children are read; a child without ivIsmName, such as the empty view, is
        // dropped by mapNotNull.
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.ivIsmName)?.text?.toString() }
    }

    /** Taps the row of [rv] whose [textId] view shows [text]. */
    private fun click(rv: RecyclerView, textId: Int, text: String) =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(textId)?.text == text }.performClick()

    private fun started(host: AppCompatActivity): ProductListActivity {
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(ProductListActivity::class.java, intent).setup().get()
    }

    @Test
    fun browsesByCategoryChildHotAndKeyword() {
        val host = hostCategoryFragment()
        val rvFm = host.findViewById<RecyclerView>(R.id.rvFm)
        // Seven category rows are expected once the categories have loaded and been laid out.
        waitShown { rvFm.childCount == 7 }
        click(rvFm, R.id.tvCategoryName, "火灾报警")
        val list = started(host)
        waitShown { names(list) == listOf("火灾报警控制器", "独立式光电烟感报警器") }

        // Filter by the child category 报警控制器 in the panel.
        list.findViewById<View>(R.id.flCategoryBtn).performClick()
        val rvRight = list.findViewById<RecyclerView>(R.id.rvRight)
        // Waits until both child category rows are bound with tvClassifyName, not just until two
        // views exist, before tapping one.
        waitShown { rvRight.childCount == 2 && rvRight.getChildAt(0).findViewById<View>(R.id.tvClassifyName) != null }
        click(rvRight, R.id.tvClassifyName, "报警控制器")
        list.findViewById<View>(R.id.tvBtnSubmit).performClick()
        waitShown { names(list) == listOf("火灾报警控制器") }
        // Submitting the child filter closes the category panel.
        assertEquals(View.GONE, list.findViewById<View>(R.id.llProductClassify).visibility)
        list.findViewById<RecyclerView>(R.id.rvAc).getChildAt(0).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(4, detail.getIntExtra("id", -1))

        // Hot: the controller is not a hot product; the empty view shows.
        list.findViewById<View>(R.id.flHotBtn).performClick()
        // No product names but exactly one child means only the empty view is laid out.
        waitShown { names(list).isEmpty() && list.findViewById<RecyclerView>(R.id.rvAc).childCount == 1 }

        // Keyword from the category tab's search button.
        host.findViewById<EditText>(R.id.etInputCategorySearch).setText("灭火")
        host.findViewById<View>(R.id.ivBtnCategorySearch).performClick()
        val search = started(host)
        // The keyword is carried into the list's search field, and the results are filtered by it.
        assertEquals("灭火", search.findViewById<EditText>(R.id.etGoodsSearch).text.toString())
        waitShown { names(search) == listOf("消防员灭火防护服", "家用灭火毯1.2m", "4kg手提式干粉灭火器") }
    }

    @Test
    fun aBlankKeyboardSearchOpensNothing() {
        val host = hostCategoryFragment()
        val et = host.findViewById<EditText>(R.id.etInputCategorySearch)
        et.setText("   ")
        // Whitespace alone counts as blank: the IME search action starts no activity.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
