/*
 * Shows one notice looked up by the integer id passed in the launching intent. initView reads that
 * id, hides the video and detail-info sections, prepares a full-screen image viewer and builds the
 * share URL, then calls requestList. requestList fetches the notice through modelLoader inside
 * launch, then fills in the title, the time and the HTML body, whose images load through Glide.
 * Tapping an image opens the viewer at that image. The activity is its own share listener, so
 * share results come back to its callbacks, activity results are passed to UMShareAPI, and
 * onDestroy releases it.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.base.NordeZaApplication
import com.nordeza.app.bean.NoticeDetailBean
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.HtmlImageLoader
import com.nordeza.app.util.HtmlTextUtil
import com.nordeza.app.util.OnTagClickListener
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil
import androidx.core.content.ContextCompat

/*
 * 类描述：公告详情
 */

class NoticeDetailActivity : BaseActivity(), UMShareListener {

    /**
     * Holds the last loaded notice; it stays null until a request returns one.
     */
    var dataBean: NoticeDetailBean? = null

    private lateinit var activity: Activity

    /**
     * Created in initView with a Glide-backed loader, and used by jupActivity to show tapped
     * images full screen.
     */
    private var iwHelper: ImageWatcherHelper? = null

    override fun getLayoutId(): Int = R.layout.activity_news_detail

    /**
     * Stays -1 when the intent has no "id" extra, and is then sent to the server as "-1".
     */
    private var id = -1

    private var shareUrl: String = ""

    override fun initView() {
        activity = this
        val tvTitleBar = findViewById<TextView>(R.id.tvTitleBar)
        tvTitleBar.text = "公告详情"
        // The id must be read before the share URL is built and requestList runs, because both of
        // them use it.
        id = intent.getIntExtra("id", -1)
        val llDetailInfo = findViewById<LinearLayout>(R.id.llDetailInfo)
        llDetailInfo.visibility = View.GONE
        val flVideo = findViewById<FrameLayout>(R.id.flVideo)
        flVideo.visibility = View.GONE
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        val ivTitleBarBtnBack: ImageView = findViewById(R.id.ivTitleBarBtnBack)
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
        // The saved share code defaults to empty when none is stored, and it goes into the URL's
        // code parameter.
        val code = SPUtils.getInstance()
                .getValue("SHARE_CODE", "")
        shareUrl = "https://app.example/home/noticeDetail?id=" +
                "$id&code=$code"

        requestList()
    }

    private fun requestList() {
        // The dialog is shown before the request starts, and both the success block and the error
        // block dismiss it.
        requestDialog.show()
        launch({
            val map = mutableMapOf(
                    "id" to id.toString()
            )
            // The request map carries only the id, as a string.
            dataBean = modelLoader.noticeDetails(map)
            dataBean?.apply {
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = title
                val tvSource = findViewById<TextView>(R.id.tvSource)
                // addTime is multiplied by 1000 before formatting, so a value of 60 becomes 60000
                // ms.
                tvSource.text = TimeUtils.millis2String(addTime!! * 1000)
                val tvContent = findViewById<TextView>(R.id.tvContent)
                // Makes the clickable spans produced from the HTML respond to touches.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                // Converts the HTML content into tvContent. Inline images are fetched through the
                // loader below, and taps are routed through the tag listener.
                val builder = HtmlTextUtil.from(content)
                builder.setImageLoader(object : HtmlImageLoader {
                    override fun loadImage(url: String, callback: HtmlImageLoader.Callback) {
                        // Each image is decoded as a Bitmap and passed back through the callback,
                        // and a failed load is reported to the callback.
                        Glide.with(mContext)
                                .asBitmap()
                                .load(url)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        callback.onLoadFailed()
                                    }

                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        callback.onLoadComplete(resource)
                                    }
                                })
                    }

                    // This drawable is returned as the default image, and the one below is
                    // returned for errors.
                    override fun getDefaultDrawable(): Drawable {
                        return ContextCompat.getDrawable(mContext, R.drawable.default_round_120)!!
                    }

                    override fun getErrorDrawable(): Drawable {
                        return ContextCompat.getDrawable(mContext, R.drawable.image_placeholder_fail)!!
                    }

                    // This is the screen width minus 25dp. For example, if 25dp converts to 75px,
                    // a 1080px-wide screen gives 1005px.
                    override fun getMaxWidth(): Int {
                        return resources.displayMetrics.widthPixels - DensityUtil.dp2px(25f)
                    }

                    override fun fitWidth(): Boolean = true

                }).setOnTagClickListener(object : OnTagClickListener {
                    // Passes the tapped image's index and the list of image URLs on to the viewer.
                    override fun onImageClick(context: Context?, imageList: MutableList<String>?, position: Int) {
                        jupActivity(position, imageList)
                    }

                    override fun onLinkClick(context: Context?, url: String?) {

                    }
                }).into(findViewById(R.id.tvContent))
            }
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    /**
     * Turns each URL into a Uri through UriUtil and opens the viewer at the given position. An
     * empty list opens nothing.
     */
    fun jupActivity(position: Int, urlList: MutableList<String>?) {
        val imgUrlList = ArrayList<Uri>()
        if (urlList!!.isNotEmpty()) {
            urlList.forEach {
                val uri: Uri = UriUtil.getMediaUriFromPath(it)
                imgUrlList.add(uri)
            }
            iwHelper!!.show(imgUrlList, position)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share API after the base class has been destroyed.
        UMShareAPI.get(this).release()
    }

    /**
     * Called after a successful share, because shareImage registers this activity as the callback.
     */
    override fun onResult(platform: SHARE_MEDIA?) {
        ToastUtils.showShort("分享成功")
    }

    /**
     * Opens the share board with four platforms. When one is tapped, its keyword is compared with
     * each listed platform, and the matching one is shared through shareImage along with the field
     * shareUrl.
     */
    private fun buildShareDialog(title: String, description: String, thumb: String) {
        ShareAction(activity).withText("hello")//分享内容
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.DINGTALK)//显示的平台的icon
                .setShareboardclickCallback(object : ShareBoardlistener {
                    override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA) {
                        if (snsPlatform.mKeyword == SHARE_MEDIA.WEIXIN.toSnsPlatform().mKeyword) {
                            shareImage(SHARE_MEDIA.WEIXIN, shareUrl, title, description, thumb)
                        } else if (snsPlatform.mKeyword == SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mKeyword) {
                            shareImage(SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl, title, description, thumb)
                        } else if (snsPlatform.mKeyword == SHARE_MEDIA.QQ.toSnsPlatform().mKeyword) {
                            shareImage(SHARE_MEDIA.QQ, shareUrl, title, description, thumb)
                        } else if (snsPlatform.mKeyword == SHARE_MEDIA.DINGTALK.toSnsPlatform().mKeyword) {
                            shareImage(SHARE_MEDIA.DINGTALK, shareUrl, title, description, thumb)
                        }
                    }
                }).open(NordeZaApplication.shareBoardConfig)
    }

    /**
     * The shareUrl parameter shadows the field of the same name. Builds a web card with a title, a
     * thumbnail taken from thumb and a description, then shares it straight to the chosen
     * platform.
     */
    private fun shareImage(shareMedia: SHARE_MEDIA?, shareUrl: String, title: String, description: String, thumb: String) {
        val web = UMWeb(shareUrl)
        web.title = title
        web.setThumb(UMImage(mContext, thumb))
        web.description = description
        ShareAction(activity).setPlatform(shareMedia).withMedia(web).setCallback(this).share()
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {

    }

    override fun onStart(p0: SHARE_MEDIA?) {

    }

    override fun onCancel(p0: SHARE_MEDIA?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results back to the share SDK so that platform flows which return through an
        // activity result can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

}
