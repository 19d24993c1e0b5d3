/*
 * Robolectric tests for video playback, both from a news detail and for PlayerActivity on its own.
 * news opens NewsDetailActivity for an id and waits for its title; the first and last cases use it
 * before checking the play button and the video frame. The middle case starts the player directly
 * with title and videoPath extras, then drives its lifecycle down to destroy.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.nordeza.app.R
import com.nordeza.app.TestApp
import com.nordeza.app.ui.Screens.started
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Builds and sets up the detail for the given id, then blocks until the title text is
     * non-empty, so callers act on loaded data.
     */
    private fun news(id: Int): NewsDetailActivity {
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()
        TestApp.waitFor { detail.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        return detail
    }

    @Test
    fun playsTheVideoOfANews() {
        val detail = news(2)
        detail.findViewById<View>(R.id.ivPlay).performClick()
        // Takes the activity the play click queued, so that its intent extras and its title view
        // can be checked.
        val player = started(detail, PlayerActivity::class.java)
        assertEquals(TestApp.server.baseUrl() + "/files/demo.mp4", player.intent.getStringExtra("videoPath"))
        assertEquals("消防法修订要点解读", player.findViewById<StandardGSYVideoPlayer>(R.id.videoPlay).titleTextView.text.toString())
        player.findViewById<View>(R.id.ivAvpBack).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun leavingBeforeTheVideoIsReadyStopsIt() {
        val intent = Intent().putExtra("title", "演示").putExtra("videoPath", TestApp.server.baseUrl() + "/files/demo.mp4")
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val group = player.get().findViewById<StandardGSYVideoPlayer>(R.id.videoPlay)
        // Finds the VideoView among the player group's direct children; single() fails the test if
        // there is none or more than one.
        val video = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<VideoView>().single()
        // Pausing, stopping and destroying before playback is ready must leave the shadowed video
        // in the STOP state.
        player.pause().stop().destroy()
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
    }

    @Test
    fun aNewsWithoutVideoHidesThePlayer() {
        assertEquals(View.GONE, news(1).findViewById<View>(R.id.flVideo).visibility)
    }
}
