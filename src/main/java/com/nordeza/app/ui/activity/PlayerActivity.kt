/*
 * Plays one video whose title and path arrive as intent extras, in a GSY player that can switch to
 * a window fullscreen. initView wires the back button and then builds the player, which starts
 * loading at once. onPrepared sets isPlay and the pause/resume lifecycle toggles isPause, and
 * together these flags decide whether rotations are passed to the player. Lifecycle calls go
 * through getCurPlay, so they reach the fullscreen player while one is open. orientationUtils is
 * enabled only once playback is prepared and is turned off while the screen is locked.
 */
package com.nordeza.app.ui.activity

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.expansion.onClick

/*
* 视屏播放
* */
class PlayerActivity : BaseActivity() {
    /**
     * Set in onPrepared and never cleared; with isPause it lets onConfigurationChanged forward
     * rotations only during active playback.
     */
    private var isPlay = false
    private var isPause = false
    private lateinit var detailPlayer: StandardGSYVideoPlayer
    private lateinit var orientationUtils: OrientationUtils

    override fun initView() {
        // Both extras must be present, because the !! in the initVideo call throws if either is
        // null.
        val mVideoName = intent.getStringExtra("title")
        val mVideoPath = intent.getStringExtra("videoPath")
        viewClick()
        initVideo(mVideoName!!,mVideoPath!!)
    }

    private fun viewClick() {
        findViewById<ImageView>(R.id.ivAvpBack).onClick {
            finish()
        }
    }

    override fun setImmersionBar() {
        ImmersionBar.with(this).run {
            statusBarColor(android.R.color.transparent)
            init()
        }
    }

    private fun initVideo(videoName:String,videoPath:String) {
        detailPlayer = findViewById(R.id.videoPlay)
        // The player's own title and back views are hidden, and leaving the screen is handled by
        // ivAvpBack instead.
        detailPlayer.titleTextView.visibility = View.GONE
        detailPlayer.backButton.visibility = View.GONE

        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, detailPlayer)

        //设置旋转
        orientationUtils.isEnable = false

        // These options go on the shared GSYVideoManager instance rather than on this player, so
        // they apply to what the manager plays next.
        val model1 = VideoOptionModel(1, "dns_cache_clear", 1)
        val list = ArrayList<VideoOptionModel>()
        list.add(model1)
        val model2 = VideoOptionModel(1, "rtsp_transport", "tcp")
        list.add(model2)
        GSYVideoManager.instance().optionModelList = list
        // Rotation starts disabled and is turned on only in onPrepared; the lock listener then
        // disables it while locked and enables it again on unlock.
        GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoPath)
                .setCacheWithPlay(false)
                .setVideoTitle(videoName)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        //开始播放了才能旋转和全屏
                        orientationUtils.isEnable = true
                        isPlay = true
                    }

                    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                        super.onQuitFullscreen(url, *objects)
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo()
                        }
                    }
                }).setLockClickListener { _, lock ->
                    if (orientationUtils != null) {
                        //配合下method锁屏则禁用
                        orientationUtils.isEnable = !lock
                    }
                }.build(detailPlayer)
        detailPlayer.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            detailPlayer.startWindowFullscreen(this, true, true)
        }
        // Starts loading immediately, and onPrepared fires later to enable rotation and set
        // isPlay.
        detailPlayer.startPlayLogic()
    }

    /**
     * Returns the orientation to portrait first. If a window fullscreen was open,
     * backFromWindowFull closes it and the back press stops there; otherwise the activity
     * finishes.
     */
    override fun onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Pauses whichever player is showing, and isPause then makes onConfigurationChanged ignore
     * rotations while the activity is in the background.
     */
    override fun onPause() {
        getCurPlay().onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        // Resumes the current player, and clearing isPause afterwards lets rotations reach the
        // player again.
        getCurPlay().onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released whether or not it reached onPrepared, since startPlayLogic already started it.
        getCurPlay().release()
        if (orientationUtils != null) {
            orientationUtils.releaseListener()
        }
    }
    /**
     * Returns the fullscreen player while one is open, or else the inline player; for example,
     * after the fullscreen button is tapped, pause and release go to the fullscreen one.
     */
    private fun getCurPlay(): GSYVideoPlayer {
        return if (detailPlayer.fullWindowPlayer != null) {
            detailPlayer.fullWindowPlayer
        } else detailPlayer
    }

    override fun onConfigurationChanged(newConfig: Configuration) { //如果旋转了就全屏
        super.onConfigurationChanged(newConfig)
        // Forwards the rotation only after onPrepared and while not paused, so a rotation before
        // preparation or in the background leaves the player untouched.
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, false, true)
        }
    }

    override fun getLayoutId()=R.layout.activity_player
}
