package com.nordeza.app.ui.activity

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.ui.adapter.AdapterTopPager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens a detail screen as the lists do and waits until it has loaded (its request is done). */
fun <T : BaseActivity> openDetail(cls: Class<T>, id: Int): T =
    Robolectric.buildActivity(cls, Intent().putExtra("id", id)).setup().get().also {
        TestApp.waitFor { !it.requestDialog.isShowing && (it is ProductDetailActivity || it.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty()) }
    }

fun TabLayout.title(i: Int) = getTabAt(i)!!.text.toString()

/** The list of page [i], laid out, with the items it holds. */
fun page(pager: AdapterTopPager, i: Int, id: Int = R.id.rvFR): RecyclerView =
    pager.getItem(i).requireView().findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

/** Rows holding items (not the empty view). */
fun RecyclerView.rows() = (0 until adapter!!.itemCount).count { adapter!!.getItemViewType(it) == 0 }

fun RecyclerView.row(pos: Int, id: Int): View = findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)

@RunWith(RobolectricTestRunner::class)
class MyCollectionActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun collectedItemsShowWithCountsAndCancelOne() {
        TestApp.login("13700001101")
        val product = openDetail(ProductDetailActivity::class.java, 3)
        product.findViewById<View>(R.id.tvBtnCollection).performClick()
        TestApp.waitFor { product.findViewById<TextView>(R.id.tvBtnCollection).text == "已收藏" }
        val news = openDetail(NewsDetailActivity::class.java, 2)
        news.findViewById<View>(R.id.tvCollect).performClick()
        TestApp.waitFor { news.findViewById<TextView>(R.id.tvCollect).text == "已收藏" }

        val activity = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tlAmc)
        TestApp.waitFor { tabs.title(0) == "产品（1）" && tabs.title(2) == "资讯（1）" }
        assertEquals("问答（0）", tabs.title(1))

        TestApp.waitFor { page(activity.mAdapterTopPager, 0).rows() == 1 }
        val products = page(activity.mAdapterTopPager, 0)
        assertEquals("独立式光电烟感报警器", (products.row(0, R.id.ivIsmName) as TextView).text)
        products.row(0, R.id.llRow).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("id", 0))

        tabs.getTabAt(2)!!.select()
        TestApp.waitFor { page(activity.mAdapterTopPager, 2).rows() == 1 }
        assertEquals("消防法修订要点解读", (page(activity.mAdapterTopPager, 2).row(0, R.id.tvNewsName) as TextView).text)

        products.row(0, R.id.tvCancel).performClick()
        TestApp.waitFor { tabs.title(0) == "产品（0）" && page(activity.mAdapterTopPager, 0).rows() == 0 }
        assertEquals("取消成功", TestApp.toast())
        assertEquals("资讯（1）", tabs.title(2))
    }

    @Test
    fun aSwipeTurnsThePageAndThePagesComeBackWhenRecreated() {
        TestApp.login("13700001103")
        val controller = Robolectric.buildActivity(MyCollectionActivity::class.java).setup()
        val pager = controller.get().findViewById<ViewPager>(R.id.vpAmc)
        TestApp.waitFor { pager.width > 0 }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.6f, MotionEvent.ACTION_MOVE to 0.3f, MotionEvent.ACTION_UP to 0.1f)
            .forEachIndexed { i, (action, x) -> pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, pager.width * x, pager.height / 2f, 0)) }
        assertEquals(1, pager.currentItem)

        // As after a rotation: the system builds the pages again.
        controller.recreate()
        TestApp.waitFor { controller.get().findViewById<TabLayout>(R.id.tlAmc).title(0) == "产品（0）" }
    }
}
