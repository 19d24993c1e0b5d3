/*
 * Shows one course, fetched by the "id" intent extra, with its title, category, view count and
 * time, collect state, attachment list, HTML body with tappable images, and an optional video
 * cover. initView sets up the title bar and builds the share link. It then starts one request
 * whose success block fills the views and stores the Course in courseDetailBean, and it wires the
 * play, collect and share handlers, which read that field and isCollect later. The collect handler
 * sends the user to login when no token is stored; otherwise it removes or adds the collection and
 * mirrors the result in isCollect and the tvCollect styling. Sharing opens a board of four
 * platforms, and each choice sends a web card pointing at shareUrl, with this activity as the
 * share listener.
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
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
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
import com.nordeza.app.bean.Course
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.expansion.setOnSafeClick
import com.nordeza.app.http.SThrowable
import com.nordeza.app.util.DensityUtil
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.HtmlImageLoader
import com.nordeza.app.util.HtmlTextUtil
import com.nordeza.app.util.OnTagClickListener
import com.nordeza.app.util.ProtocolUtil
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil
import kotlinx.android.synthetic.main.activity_course_detail.*
import java.util.Locale

/**
 * The class implements UMShareListener because shareImage passes this to setCallback, so share
 * outcomes arrive in onStart, onResult, onError and onCancel below.
 */
class CourseDetailActivity : BaseActivity(), UMShareListener {
    /**
     * Stays null until the detail request succeeds; the play and share handlers test it, so a tap
     * before loading starts nothing or shows a wait toast.
     */
    private var courseDetailBean: Course? = null
    /**
     * Created in initView and used only by jupActivity to show body images full screen.
     */
    private var iwHelper: ImageWatcherHelper? = null
    /**
     * Built once in initView from courseId and the stored share code; every platform offered in
     * buildShareDialog shares this same link.
     */
    private var shareUrl = ""
    /**
     * Is -1 when the intent has no "id" extra; that value is still sent in the requests and the
     * share link as "-1".
     */
    private var courseId = -1
    /**
     * Only 1 means collected and any other value is styled as not collected; seeded from the
     * response and flipped by the collect handler after each successful request.
     */
    private var isCollect = 0

    /**
     * Set first in initView so the share lambdas and ShareAction receive an Activity rather than
     * mContext.
     */
    private lateinit var activity: Activity

    override fun getLayoutId() = R.layout.activity_course_detail


    override fun initView() {
        activity = this
        tvTitleBar.text = "课程详情"
        courseId = intent.getIntExtra("id", -1)

        ivTitleBarBtnBack.setOnClickListener { finish() }
        ivTitleBarBtnRight.setImageDrawable(resources.getDrawable(R.mipmap.whileshare))

        // The code defaults to empty, which leaves the link ending in "&code=".
        val code = SPUtils.getInstance().getValue("SHARE_CODE", "")
        shareUrl = "https://app.example/home/knowledgeDetail?id=${courseId}&code=${code}"
        iwHelper = ImageWatcherHelper.with(this, GlideSimpleLoader())
        // Both the success and the failure block of the request below dismiss this dialog.
        requestDialog.show()

        // The first block runs the detail request and fills the views; the second shows the
        // SThrowable message instead.
        launch({
            val map = mutableMapOf("id" to courseId.toString())
            courseDetailBean = modelLoader.courseDetails(map)
            // Cleared before rows are added, so the list holds only this response's attachments.
            llDocument.removeAllViews()
            courseDetailBean?.let {
                tvTitle.text = it.title
                tvSource.text = "分类：${it.className}"
                // addTime is taken as seconds and multiplied by 1000 into the milliseconds
                // TimeUtils formats, e.g. 1600000000 becomes 1600000000000.
                tvViewCount.text = "${it.viewCount}浏览 丨 " + TimeUtils.millis2String(it.addTime!! * 1000)

                isCollect = it.isCollect!!
                // Uses the same icon, label and color pairs that the collect handler applies after
                // a toggle.
                if (isCollect == 1) {
                    tvCollect.setDrawableLeft(R.mipmap.icon_collected, ConvertUtils.dp2px(4f))
                    tvCollect.text = "已收藏"
                    tvCollect.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                } else {
                    tvCollect.setDrawableLeft(R.mipmap.icon_collect, ConvertUtils.dp2px(4f))
                    tvCollect.text = "收藏"
                    tvCollect.setTextColor(resources.getColor(R.color.colorC4C4C4, null))
                }
                val fj = it.fj
                if (!fj.isNullOrEmpty()) {
                    // fj is a comma-separated list of URLs, and each entry gets one inflated row,
                    // e.g. "a/1_x.pdf,b/2_y.doc" gives two rows.
                    val documentList: List<String> = fj.split(",")
                    documentList.forEach { url ->
                        var suffix = url.substring(url.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT)
                        val inflate =
                            View.inflate(mContext, R.layout.item_document_detail, null)
                        val tvDocumentName = inflate.findViewById<TextView>(R.id.tvDocumentName)
                        // strip the leading numeric prefix from the stored file name
                        tvDocumentName.text = url.substring(url.lastIndexOf("/") + 1)
                            .replace(Regex("(\\d+_)(.*)"), "$2")
                        // doc and docx share the word icon, ppt and pptx the ppt icon, xls and
                        // xlsx the excel icon; any other extension hides the name, though the row
                        // is still added below. Name example: "files/1645_report.pdf" shows
                        // "report.pdf".
                        when (suffix) {
                            "pdf" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_pdf,
                                ConvertUtils.dp2px(8f)
                            )
                            "ppt" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_ppt,
                                ConvertUtils.dp2px(8f)
                            )
                            "xls" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_excel,
                                ConvertUtils.dp2px(8f)
                            )
                            "doc" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_word,
                                ConvertUtils.dp2px(8f)
                            )
                            "docx" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_word,
                                ConvertUtils.dp2px(8f)
                            )
                            "pptx" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_ppt,
                                ConvertUtils.dp2px(8f)
                            )
                            "xlsx" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_excel,
                                ConvertUtils.dp2px(8f)
                            )
                            else -> {
                                tvDocumentName.visibility = View.GONE
                            }
                        }
                        // Opens the attachment viewer with the course title and the full
                        // attachment URL, not the trimmed display name.
                        tvDocumentName.setOnClickListener {
                            val intent = Intent(mContext, TbsWebViewActivity::class.java)
                            intent.putExtra("title", tvTitle.text.toString())
                            intent.putExtra("url", url)
                            startActivity(intent)
                        }
                        llDocument.addView(inflate)
                    }
                }
                // LinkMovementMethod makes spans in tvContent receive taps, which the image and
                // link click callbacks below rely on.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                // HtmlTextUtil renders the HTML content into tvContent and asks this loader for
                // each embedded image.
                HtmlTextUtil.from(it.content).setImageLoader(
                    object : HtmlImageLoader {
                        override fun loadImage(url: String, callback: HtmlImageLoader.Callback) {
                            // Glide decodes the image as a Bitmap and reports success or failure
                            // to the callback, so HtmlTextUtil can replace the default drawable
                            // with the image or the error drawable.
                            Glide.with(mContext).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    callback.onLoadComplete(resource)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    callback.onLoadFailed()
                                }
                            })
                        }

                        override fun getDefaultDrawable(): Drawable {
                            return ContextCompat.getDrawable(mContext, R.drawable.default_round_120)!!
                        }

                        override fun getErrorDrawable(): Drawable {
                            return ContextCompat.getDrawable(mContext, R.drawable.image_placeholder_fail)!!
                        }

                        override fun getMaxWidth(): Int {
                            // Images are limited to the screen width minus 25dp of margin, and
                            // fitWidth returning true asks for them to fit that width.
                            return resources.displayMetrics.widthPixels - DensityUtil.dp2px(25f)
                        }

                        override fun fitWidth(): Boolean {
                            return true
                        }
                    }
                ).setOnTagClickListener(object : OnTagClickListener {
                    override fun onImageClick(context: Context?, imageUrlList: List<String>?, position: Int) {
                        // An image tap passes the full image list and the tapped index to
                        // jupActivity; link taps are ignored.
                        jupActivity(position, imageUrlList)
                    }

                    override fun onLinkClick(context: Context?, url: String?) {}
                }).into(tvContent)
                val video = it.video
                // The cover is loaded from time 0 of the video, and the video frame is shown only
                // when a video URL is present.
                if (!video.isNullOrEmpty()) {
                    GlideUtils.loadVideoScreenshot(mContext, video, ivLiveBg, 0L)
                    flVideo.visibility = View.VISIBLE
                } else {
                    flVideo.visibility = View.GONE
                }
            }
            // Dismissed only after every view has been filled.
            requestDialog.dismiss()
        }, { throwable: SThrowable ->
            ToastUtils.showShort(throwable.msg)
            requestDialog.dismiss()
        })

        // The play handler passes the loaded title and video URL to the player; before loading it
        // starts nothing.
        ivPlay.setOnSafeClick {
            courseDetailBean?.let {
                val intent = Intent(mContext, PlayerActivity::class.java)
                intent.putExtra("title", it.title)
                intent.putExtra("videoPath", it.video)
                startActivity(intent)
            }
        }

        tvCollect.setOnSafeClick {
            // An empty token is read as not logged in, and LoginActivity is started with request
            // code 2.
            val token = SPUtils.getInstance().getValue("TOKEN", "") as String
            if (token.isEmpty()) {
                val intent = Intent(mContext, LoginActivity::class.java)
                startActivityForResult(intent, 2)
            } else if (isCollect == 1) {
                requestDialog.show()
                launch({
                    // Removal sends type "3" with the course as "id", while adding below sends it
                    // as "pid".
                    val map = mutableMapOf("type" to "3", "id" to courseId.toString())
                    modelLoader.delCollect(map)
                    ToastUtils.showShort("已取消")
                    // State and styling change only after delCollect returns without throwing, so
                    // a failed request leaves the button as it was.
                    isCollect = 0
                    tvCollect.setDrawableLeft(R.mipmap.icon_collect, ConvertUtils.dp2px(4f))
                    tvCollect.text = "收藏"
                    tvCollect.setTextColor(resources.getColor(R.color.colorC4C4C4, null))
                    requestDialog.dismiss()
                }, { throwable: SThrowable ->
                    ToastUtils.showShort(throwable.msg)
                    requestDialog.dismiss()
                })
            } else {
                requestDialog.show()
                launch({
                    val map = mutableMapOf("type" to "3", "pid" to courseId.toString())
                    modelLoader.addCollect(map)
                    ToastUtils.showShort("已收藏")
                    isCollect = 1
                    tvCollect.setDrawableLeft(R.mipmap.icon_collected, ConvertUtils.dp2px(4f))
                    tvCollect.text = "已收藏"
                    tvCollect.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                    requestDialog.dismiss()
                }, { throwable: SThrowable ->
                    ToastUtils.showShort(throwable.msg)
                    requestDialog.dismiss()
                })
            }
        }

        ivTitleBarBtnRight.setOnSafeClick {
            // The share flow runs inside the ProtocolUtil callback and reads courseDetailBean only
            // at that point.
            ProtocolUtil().init(activity, mContext) {
                if (courseDetailBean != null) {
                    // Thumbnail fallback order is shareImg, then img, then a fixed default URL;
                    // only null triggers a fallback, so an empty string is passed through.
                    var shareImg = courseDetailBean!!.shareImg
                    if (shareImg == null) {
                        shareImg = courseDetailBean!!.img
                        if (shareImg == null) {
                            shareImg = "https://files.example/16452795966833.png"
                        }
                    }
                    // A missing title or introduction is shared as empty text.
                    val title = courseDetailBean?.title ?: ""
                    val content = courseDetailBean!!.introduction ?: ""
                    buildShareDialog(title, content, shareImg)
                }else{
                    ToastUtils.showShort("数据加载中...稍后再试")
                }
            }
        }
    }

    /**
     * Converts each image string to a Uri with UriUtil and opens the viewer at the tapped
     * position; an empty list opens nothing.
     */
    fun jupActivity(position: Int, list: List<String>?) {
        val urlList = arrayListOf<Uri>()
        if (list!!.isNotEmpty()) {
            list.forEach {
                val uri: Uri = UriUtil.getMediaUriFromPath(it)
                urlList.add(uri)
            }
            iwHelper!!.show(urlList, position)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the UMShareAPI instance tied to this activity after the base teardown.
        UMShareAPI.get(this).release()
    }

    override fun onStart(platform: SHARE_MEDIA?) {
    }

    override fun onResult(platform: SHARE_MEDIA?) {
        // Only a successful share shows a toast; start, error and cancel do nothing.
        ToastUtils.showShort("分享成功")
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
    }

    /**
     * This ShareAction only displays the board; the tapped platform is matched in onclick and
     * shared through a new ShareAction in shareImage.
     */
    fun buildShareDialog(title: String, content: String, img: String) {
        ShareAction(activity).withText("hello")
            .setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.DINGTALK
            )
            .setShareboardclickCallback(object : ShareBoardlistener {
                override fun onclick(platform: SnsPlatform?, media: SHARE_MEDIA?) {
                    // Platforms are matched by keyword string, and a keyword outside the four
                    // listed ones shares nothing.
                    when (platform?.mKeyword){
                        SHARE_MEDIA.WEIXIN.toSnsPlatform().mKeyword ->
                            shareImage(
                                SHARE_MEDIA.WEIXIN,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mKeyword ->
                            shareImage(
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        SHARE_MEDIA.QQ.toSnsPlatform().mKeyword ->
                            shareImage(
                                SHARE_MEDIA.QQ,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        SHARE_MEDIA.DINGTALK.toSnsPlatform().mKeyword ->
                            shareImage(
                                SHARE_MEDIA.DINGTALK,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                    }
                }
            })
            .open(NordeZaApplication.shareBoardConfig)
    }

    private fun shareImage(
        platform: SHARE_MEDIA,
        shareUrl: String,
        title: String,
        content: String,
        img: String
    ) {
        // Builds a web card from the link, title, description and a thumbnail loaded from the
        // image URL, then shares it to the one chosen platform with this activity as callback.
        val web = UMWeb(shareUrl)
        web.setTitle(title)
        web.setThumb(UMImage(mContext, img))
        web.setDescription(content)
        ShareAction(activity).setPlatform(platform)
            .withMedia(web).setCallback(this).share()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including the login request with code 2, goes to super and then to
        // UMShareAPI so the share SDK can complete its platform callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
