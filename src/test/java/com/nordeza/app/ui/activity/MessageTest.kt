/*
 * Drives the message screens through Robolectric against TestApp.server: posting a message with an
 * image, listing and opening it, LinearUtil's image grid, a refused pick when storage fails, an
 * empty message and the avatar upload.
 */
package com.nordeza.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.LinearUtil
import com.nordeza.app.util.SPUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J26 messages to the platform, and the avatar picked the same way on the profile (J27). */
@RunWith(RobolectricTestRunner::class)
class MessageTest {

    @Before
    fun setUp() {
        TestApp.reset()
        // Grants camera and storage up front, so permission checks such as
        // PermissionUtil.checkPermissions see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Answers the picker the activity just opened with one image file. */
    private fun pick(activity: Activity) {
        val file = File(activity.cacheDir, "pic.png")
        file.writeBytes(ByteArray(64))
        // The picker is the activity the screen started last; its result is a file Uri for a
        // 64-byte file in the cache.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
    }

    private fun RecyclerView.row(i: Int): View {
        // A row exists only once the adapter has bound it, so the wait lets callers reach rows
        // whose data arrives later.
        TestApp.waitFor { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun postsAMessageWithAnImageAndOpensItFromTheList() {
        TestApp.login("13700009007")
        val list = start(MyMessageActivity::class.java)
        list.findViewById<View>(R.id.tvTitleBarBtnRight).performClick()
        val post = start(MessageActivity::class.java, shadowOf(list).nextStartedActivity)
        val images = post.findViewById<RecyclerView>(R.id.rvFeedback)
        images.row(0).findViewById<View>(R.id.tvIsiaBtnAdd).performClick()
        pick(post)
        // Two items: the picked image plus the add entry, which is the only item before the pick,
        // as the refusal test shows.
        TestApp.waitFor { images.adapter!!.itemCount == 2 }
        post.findViewById<EditText>(R.id.etFeedbackContent).setText("消防栓漏水，请处理")
        post.findViewById<View>(R.id.tvFeedbackBtnEnter).performClick()
        TestApp.waitFor { post.isFinishing }
        assertEquals("提交成功", TestApp.toast())

        val again = start(MyMessageActivity::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.rvAmc)
        // A new list screen is started so the posted message is loaded from the server; it is
        // expected as the first row.
        TestApp.waitFor { rows.row(0).findViewById<TextView>(R.id.tvMcContent)?.text == "消防栓漏水，请处理" }
        assertTrue(rows.row(0).findViewById<LinearLayout>(R.id.llImg).childCount > 0)
        rows.row(0).performClick()
        val detail = start(MessageDetailActivity::class.java, shadowOf(again).nextStartedActivity)
        assertEquals("留言", detail.findViewById<TextView>(R.id.tvTitle).text)
        assertTrue(detail.findViewById<TextView>(R.id.tvTime).text.isNotEmpty())
    }

    @Test
    fun theImagesOfAMessageGoThreeToARowAndATapGivesTheirIndex() {
        val taps = mutableListOf<Int>()
        val rows = LinearUtil.displayColumns(RuntimeEnvironment.getApplication(), 0, List(7) { "img$it.png" }, object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) { taps += imgPosition }
        })
        // Seven images split three to a row: 3, 3 and 1.
        assertEquals(listOf(3, 3, 1), rows.map { it.childCount })
        rows[2].getChildAt(0).findViewById<View>(R.id.ivImg).performClick()
        rows[1].getChildAt(2).findViewById<View>(R.id.ivImg).performClick()
        // imgPosition is row × 3 + column: row 2 column 0 gives 6, row 1 column 2 gives 5, in tap
        // order.
        assertEquals(listOf(6, 5), taps)
    }

    @Test
    fun aPickedImageIsRefusedWhenStorageFails() {
        TestApp.login("13700009009")
        val post = start(MessageActivity::class.java)
        val images = post.findViewById<RecyclerView>(R.id.rvFeedback)
        images.row(0).findViewById<View>(R.id.tvIsiaBtnAdd).performClick()
        TestApp.pickWithoutStorage(post)
        // The refused image is not added, so only the add entry remains.
        assertEquals(1, images.adapter!!.itemCount)

        // The avatar pick on the profile goes through the same upload folder and is refused the
        // same way.
        val info = start(UserInfoActivity::class.java)
        info.findViewById<View>(R.id.flAusBtnHeader).performClick()
        TestApp.pickWithoutStorage(info)
    }

    @Test
    fun anEmptyMessageIsRefused() {
        // Without login or text, the submit is refused with the empty-content toast.
        val post = start(MessageActivity::class.java)
        post.findViewById<View>(R.id.tvFeedbackBtnEnter).performClick()
        assertEquals("内容不能为空！", TestApp.toast())
    }

    @Test
    fun uploadsANewAvatar() {
        TestApp.login("13700009008")
        val info = start(UserInfoActivity::class.java)
        info.findViewById<View>(R.id.flAusBtnHeader).performClick()
        pick(info)
        // The upload ends with an under-review toast, and the avatar address stored in MY_HEADER
        // is then a web URL.
        TestApp.waitFor { TestApp.toast() == "提交成功，审核中…" }
        assertTrue("${SPUtils.getInstance().getValue("MY_HEADER", "")}".startsWith("http"))
    }
}
