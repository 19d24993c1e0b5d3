package com.nordeza.app.ui.activity

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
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
class MyHistoryActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun openedItemsShowInHistory() {
        TestApp.login("13700001102")
        openDetail(ProductDetailActivity::class.java, 5)
        openDetail(QaDetailActivity::class.java, 2)
        openDetail(NewsDetailActivity::class.java, 4)
        openDetail(CourseDetailActivity::class.java, 3)
        openDetail(BidDetailActivity::class.java, 1)
        val controller = Robolectric.buildActivity(MyHistoryActivity::class.java).setup()
        val activity = controller.get()
        val tabs = activity.findViewById<TabLayout>(R.id.tlAmc)
        TestApp.waitFor { tabs.title(0) == "产品（1）" }
        assertEquals(listOf("问答（1）", "资讯（1）", "课程（1）", "标讯（1）"), (1..4).map { tabs.title(it) })
        TestApp.waitFor { page(activity.mAdapterTopPager, 0).rows() == 1 }
        val products = page(activity.mAdapterTopPager, 0)
        assertEquals("LED消防应急灯", (products.row(0, R.id.ivIsmName) as TextView).text)
        products.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(5, detail.getIntExtra("id", 0))

        tabs.getTabAt(2)!!.select()
        TestApp.waitFor { page(activity.mAdapterTopPager, 2).rows() == 1 }
        val news = page(activity.mAdapterTopPager, 2)
        assertEquals("智慧消防市场规模持续增长", (news.row(0, R.id.tvNewsName) as TextView).text)
        news.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val newsDetail = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, newsDetail.component!!.className)
        assertEquals(4, newsDetail.getIntExtra("id", 0))

        for (i in listOf(1, 3, 4)) {
            tabs.getTabAt(i)!!.select()
            TestApp.waitFor { page(activity.mAdapterTopPager, i).rows() == 1 }
        }
        assertEquals("室内消火栓操作培训", (page(activity.mAdapterTopPager, 3).row(0, R.id.tvVideoName) as TextView).text)

        // As after a rotation: the system builds the pages again.
        controller.recreate()
        TestApp.waitFor { controller.get().findViewById<TabLayout>(R.id.tlAmc).title(4) == "标讯（1）" }
    }
}
