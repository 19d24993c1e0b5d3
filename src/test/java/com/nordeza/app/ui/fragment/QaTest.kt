/*
 * Robolectric tests of the question-and-answer screens: the Q&A tab, question detail, answering,
 * answer detail and reply threads. Test data is created straight through the API with TestApp.call
 * under a chosen login, and then the screens are driven by clicks and checked by text. The helpers
 * are shared: qaTab hosts QaFragment in a bare AppCompatActivity, row finds a list row by its
 * text, and popup reads the reply popup that the answer and thread screens open. Several tests
 * check refusals: empty text, a failed detail load, storage that cannot be used, and a like while
 * logged out.
 */
package com.nordeza.app.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.TestApp.call
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.ui.Screens.started as next
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.ui.activity.AnswerActivity
import com.nordeza.app.ui.activity.AnswerDetailActivity
import com.nordeza.app.ui.activity.CommentListActivity
import com.nordeza.app.ui.activity.LoginActivity
import com.nordeza.app.ui.activity.PlayerActivity
import com.nordeza.app.ui.activity.QaDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Q&A: browse and open a question (J12), answer it (J13), discuss an answer (J14). */
@RunWith(RobolectricTestRunner::class)
class QaTest {

    @Before
    fun setUp() = TestApp.reset()

    /** The row of [rv] whose view [id] shows [text]. */
    private fun row(rv: RecyclerView, id: Int, text: String): View {
        var found: View? = null
        TestApp.waitFor {
            // Each try lays the list out again with an unspecified measure and a tall height. Rows
            // loaded since the last try, even far down the list, then get views that can be
            // searched.
            rv.measure(0, 0); rv.layout(0, 0, 1080, 20000)
            found = (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(id)?.text?.toString()?.contains(text) == true }
            found != null
        }
        return found!!
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Gives the content of the latest popup window shown in the app; the reply buttons open their
     * input this way.
     */
    private fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** The Q&A tab in a host activity, showing class [tab] once the first class has loaded. */
    private fun qaTab(tab: Int): AppCompatActivity {
        // The theme goes on the activity before setup() creates it, so the fragment's views
        // inflate under AppTheme.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, QaFragment()).commitNow()
        val tabs = activity.findViewById<TabLayout>(R.id.newTabLayout)
        // Four class tabs mean the class list has loaded.
        TestApp.waitFor { tabs.tabCount == 4 }
        // The first class loads on its own; its answer must land before another class is picked.
        row(activity.findViewById(R.id.rvNews), R.id.tvTitle, "干粉灭火器多久检查一次")
        // [tab] is a position among the class tabs, not a class id.
        tabs.getTabAt(tab)!!.select()
        return activity
    }

    @Test
    fun browseLikeCollectAndAdopt() {
        val title = "J12 楼道灭火器放哪里？"
        TestApp.login("13707000001")
        // The asker posts a question in class 3 and then finds its id by title among their own
        // questions (is_user 1).
        call { releaseQuestion(mapOf("class_id" to "3", "title" to title, "is_anonymity" to "0",
            "content" to "问题内容", "user_jf" to "0", "img" to "")) }
        val qid = call { qaList(mapOf("page" to "1", "pageCount" to "15", "is_user" to "1")) }!!
            .first { it.title == title }.id!!
        // A second user writes the answers, then the asker logs back in to like, collect and
        // adopt.
        TestApp.login("13707000002")
        // 17 answers, newest first: two pages of 15.
        for (content in List(16) { "J12 回答$it" } + "放在楼梯口") {
            // Sixteen numbered answers go in before 放在楼梯口. Newest first, page one holds 放在楼梯口 and
            // 回答15 down to 回答2, leaving only 回答1 and 回答0 for page two.
            call { addAnswer(mapOf("q_id" to "$qid", "content" to content, "video" to "", "user_id" to "0", "is_anonymity" to "0")) }
        }
        TestApp.login("13707000001")

        // Tab 2 must be the class the question was posted in, or its row is never found.
        val activity = qaTab(2)
        row(activity.findViewById(R.id.rvNews), R.id.tvTitle, title).performClick()

        val detail = next(activity, QaDetailActivity::class.java)
        TestApp.waitFor { text(detail, R.id.tvTitle) == title }
        detail.findViewById<View>(R.id.tvGoodsCount).performClick()
        TestApp.waitFor { TestApp.toast() == "已点赞" }
        // One like on a new question shows a count of 1.
        assertEquals("1", text(detail, R.id.tvGoodsCount))
        detail.findViewById<View>(R.id.tvCollectNumber).performClick()
        TestApp.waitFor { TestApp.toast() == "已收藏" }
        val answers = detail.findViewById<RecyclerView>(R.id.rvNews)
        row(answers, R.id.tvIntroduction, "放在楼梯口")
        // Loading more must bring in page two, where the oldest answer, 回答0, sits.
        detail.findViewById<SmartRefreshLayout>(R.id.srlNews).autoLoadMore()
        row(answers, R.id.tvIntroduction, "J12 回答0")
        // Liking an answer reloads the first page.
        row(answers, R.id.tvIntroduction, "放在楼梯口").findViewById<View>(R.id.tvGoodsCount).performClick()
        // The 17 loaded answers drop back to the 15 of page one, so the reload replaces the list
        // rather than adding to it.
        TestApp.waitFor { answers.adapter!!.itemCount < 17 }
        assertEquals(15, answers.adapter!!.itemCount)
        // The row is looked up again because the reload replaced the list's data.
        val answer = row(answers, R.id.tvIntroduction, "放在楼梯口")
        assertEquals("1", answer.findViewById<TextView>(R.id.tvGoodsCount).text.toString())
        // The asker adopts this answer, and the detail then shows its adoption mark.
        answer.findViewById<View>(R.id.tvBtnAdoption).performClick()
        TestApp.waitFor { TestApp.toast() == "已采纳" }
        TestApp.waitFor { detail.findViewById<View>(R.id.ivAdoption).visibility == View.VISIBLE }
    }

    @Test
    fun questionVideoOpensThePlayerAndALikeNeedsLogin() {
        // Tab 3 holds a question with a video, and tapping its video area starts the player.
        val activity = qaTab(3)
        row(activity.findViewById(R.id.rvNews), R.id.tvTitle, "消防通道被占用").findViewById<View>(R.id.flVideo).performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Question 2 is opened directly with no login, so a like starts LoginActivity instead.
        val detail = Robolectric.buildActivity(QaDetailActivity::class.java,
            Intent().putExtra("id", 2)).setup().get()
        TestApp.waitFor { text(detail, R.id.tvTitle).isNotEmpty() }
        detail.findViewById<View>(R.id.tvGoodsCount).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun answerWithAnImage() {
        TestApp.login("13707000003")
        // Question 6 is opened directly, and its title is carried into AnswerActivity.
        val detail = Robolectric.buildActivity(QaDetailActivity::class.java, Intent().putExtra("id", 6)).setup().get()
        TestApp.waitFor { text(detail, R.id.tvTitle).isNotEmpty() }
        detail.findViewById<View>(R.id.tvBtnAnswer).performClick()
        val answer = next(detail, AnswerActivity::class.java)
        assertEquals("应急灯的照度标准是多少？", text(answer, R.id.tvTitle))
        answer.findViewById<EditText>(R.id.etFeedbackContent).setText("J13 不低于1.0lx")

        // Storage and camera permissions are granted up front, so tapping add goes straight to a
        // content picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val images = answer.findViewById<RecyclerView>(R.id.rvFeedback)
        images.measure(0, 0); images.layout(0, 0, 1080, 1000)
        // Item 0 of the image grid holds the add button.
        images.getChildAt(0).findViewById<View>(R.id.tvIsiaBtnAdd).performClick()
        val pick = shadowOf(answer).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // An 8 by 8 PNG in the cache dir is handed back as the picker's result through its file
        // Uri.
        val png = File(answer.cacheDir, "j13.png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(answer).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The list has two items once the picked image is in.
        TestApp.waitFor { images.adapter!!.itemCount == 2 }

        answer.findViewById<View>(R.id.tvFeedbackBtnEnter).performClick()
        TestApp.waitFor { TestApp.toast() == "发布成功，审核中…" }
        // A successful post shows the review toast and closes the screen.
        assertTrue(answer.isFinishing)
        val posted: AnswerListBean = call { answerList(mapOf("q_id" to "6", "page" to "1", "pageCount" to "15")) }!!
            .first { it.content == "J13 不低于1.0lx" }
        // The image stored with the answer must be an http address, not the local file Uri that
        // was picked.
        assertTrue(posted.img!!.startsWith("http"))
    }

    @Test
    fun theAnswerAndReplyButtonsWaitForTheirDetail() {
        TestApp.login("13707000005")
        // The question detail request fails, so the answer button is tapped on a screen that never
        // loaded, and no activity may start.
        TestApp.server.failNext("/api/questionDetail")
        val detail = Robolectric.buildActivity(QaDetailActivity::class.java, Intent().putExtra("id", 6)).setup().get()
        detail.findViewById<View>(R.id.tvBtnAnswer).performClick()
        assertNull(shadowOf(detail).nextStartedActivity)

        // In the same way, a failed answer detail must leave the reply button without a popup.
        TestApp.server.failNext("/api/answerDetail")
        val answer = Robolectric.buildActivity(AnswerDetailActivity::class.java, Intent().putExtra("a_id", 1)).setup().get()
        answer.findViewById<View>(R.id.tvBtnAnswer).performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun anImageIsRefusedWhenStorageFailsInAnswersAndReplies() {
        TestApp.login("13707000006")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val answer = Robolectric.buildActivity(AnswerActivity::class.java,
            Intent().putExtra("title", "问题").putExtra("id", 6)).setup().get()
        val images = answer.findViewById<RecyclerView>(R.id.rvFeedback)
        images.measure(0, 0); images.layout(0, 0, 1080, 1000)
        images.getChildAt(0).findViewById<View>(R.id.tvIsiaBtnAdd).performClick()
        // The same failing pick runs on three screens: AnswerActivity here, then the answer detail
        // and a reply thread.
        TestApp.pickWithoutStorage(answer)

        val detail = Robolectric.buildActivity(AnswerDetailActivity::class.java, Intent().putExtra("a_id", 1)).setup().get()
        TestApp.waitFor { text(detail, R.id.tvTitle).isNotEmpty() }
        replyWithAnImageWhileStorageFails(detail)
        // The comment 说得很清楚 under answer 1 opens its reply thread, the third screen checked.
        row(detail.findViewById(R.id.rvAnswer), R.id.tvIntroduction, "说得很清楚").performClick()
        replyWithAnImageWhileStorageFails(next(detail, CommentListActivity::class.java))
    }

    /** Opens the reply popup of [screen] and picks an image while the upload folder cannot be made. */
    private fun replyWithAnImageWhileStorageFails(screen: BaseActivity) {
        screen.findViewById<View>(R.id.tvBtnAnswer).performClick()
        val images = popup().findViewById<RecyclerView>(R.id.rvImg)
        // The popup's image grid may have no item views yet, so the test waits for its add item.
        TestApp.waitFor { images.childCount > 0 }
        images.getChildAt(0).findViewById<View>(R.id.tvIsiaBtnAdd).performClick()
        TestApp.pickWithoutStorage(screen)
    }

    @Test
    fun anEmptyAnswerIsRefused() {
        TestApp.login("13707000003")
        val answer = Robolectric.buildActivity(AnswerActivity::class.java,
            Intent().putExtra("title", "问题").putExtra("id", 6)).setup().get()
        // The toast is checked right after the tap with no wait, so the refusal must come on the
        // tap itself.
        answer.findViewById<View>(R.id.tvFeedbackBtnEnter).performClick()
        assertEquals("内容不能为空！", TestApp.toast())
    }

    @Test
    fun commentReplyAndLike() {
        TestApp.login("13707000004")
        val detail = Robolectric.buildActivity(AnswerDetailActivity::class.java, Intent().putExtra("a_id", 4)).setup().get()
        // The answer detail's title is that of its question.
        TestApp.waitFor { text(detail, R.id.tvTitle) == "消防通道被占用怎么处理？" }
        detail.findViewById<View>(R.id.tvGoodsCount).performClick()
        TestApp.waitFor { TestApp.toast() == "已点赞" }

        detail.findViewById<View>(R.id.tvBtnAnswer).performClick()
        // popup() is called again at each step and reads whichever popup was shown last.
        popup().findViewById<EditText>(R.id.tvReplyContent).setText("J14 评论")
        popup().findViewById<View>(R.id.tvReplyConfirm).performClick()
        TestApp.waitFor { TestApp.toast() == "评论成功，审核中…" }
        // The new comment appears in the answer's list, and tapping it opens its thread.
        row(detail.findViewById(R.id.rvAnswer), R.id.tvIntroduction, "J14 评论").performClick()

        val thread = next(detail, CommentListActivity::class.java)
        assertEquals("J14 评论", text(thread, R.id.tvContent))
        thread.findViewById<View>(R.id.tvGoodsCount).performClick()
        TestApp.waitFor { TestApp.toast() == "已点赞" }
        thread.findViewById<View>(R.id.tvBtnAnswer).performClick()
        popup().findViewById<EditText>(R.id.tvReplyContent).setText("J14 回复")
        popup().findViewById<View>(R.id.tvReplyConfirm).performClick()
        TestApp.waitFor { TestApp.toast() == "评论成功，审核中…" }
        // The header keeps the like and counts the reply.
        assertEquals("1", text(thread, R.id.tvGoodsCount))
        assertEquals("回复（1）", text(thread, R.id.tvCommentsCount2))

        // 17 replies, oldest first: two pages of 15. Liking a reply reloads the first page.
        for (i in 1..16) call { addComment(mapOf("q_id" to "${thread.comments!!.qId}", "a_id" to "4",
            "pid" to "${thread.id}", "content" to "J14 跟帖$i", "video" to "", "is_anonymity" to "0")) }
        // A fresh screen built from the same intent loads the thread with all 17 replies. Oldest
        // first, page one holds J14 回复 and 跟帖1 to 跟帖14, so 跟帖16 appears only after the load more
        // below.
        val again = Robolectric.buildActivity(CommentListActivity::class.java, thread.intent).setup().get()
        val replies = again.findViewById<RecyclerView>(R.id.rvAnswer)
        row(replies, R.id.tvIntroduction, "J14 回复")
        again.findViewById<SmartRefreshLayout>(R.id.srlAnswer).autoLoadMore()
        row(replies, R.id.tvIntroduction, "J14 跟帖16")
        row(replies, R.id.tvIntroduction, "J14 回复").findViewById<View>(R.id.tvGoodsCount).performClick()
        TestApp.waitFor { TestApp.toast() == "已点赞" }
        // The reload drops the list from 17 back to page one's 15.
        TestApp.waitFor { replies.adapter!!.itemCount < 17 }
        assertEquals(15, replies.adapter!!.itemCount)
    }

    @Test
    fun anEmptyReplyToANestedCommentIsRefused() {
        TestApp.login("13707000004")
        val detail = Robolectric.buildActivity(AnswerDetailActivity::class.java, Intent().putExtra("a_id", 1)).setup().get()
        // This is the first nested reply under the comment 说得很清楚 in answer 1. Tapping its text
        // opens the reply popup, and confirming it empty is refused.
        val nested = row(detail.findViewById(R.id.rvAnswer), R.id.tvIntroduction, "说得很清楚")
            .findViewById<RecyclerView>(R.id.rvCommentChild).getChildAt(0)
        nested.findViewById<View>(R.id.tvCommentCont).performClick()
        popup().findViewById<View>(R.id.tvReplyConfirm).performClick()
        assertEquals("请输入回复内容", TestApp.toast())
    }
}
