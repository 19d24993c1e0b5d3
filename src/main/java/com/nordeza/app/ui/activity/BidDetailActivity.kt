/*
 * Shows one bid's detail screen and lets the user collect it, open its attachments, images and
 * video, and share it. initView reads the bid id from the intent, builds the share link, then
 * fetches the bid in a coroutine; only after that call returns does it fill the views and set
 * bidDetailBean. The collect, play and share handlers all read that shared bean and the isCollect
 * flag, so before the load finishes they either do nothing or show a toast. Sharing goes from the
 * share board in buildShareDialog to shareImage, which uses this activity as the share listener.
 * onActivityResult forwards results to the share SDK.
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
import com.nordeza.app.bean.Bid
import com.nordeza.app.expansion.onClick
import com.nordeza.app.expansion.setDrawableLeft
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
import java.util.ArrayList

/**
 * Implements UMShareListener so shareImage can pass this activity as the callback; only onResult
 * reacts, with a success toast.
 */
class BidDetailActivity : BaseActivity(), UMShareListener {


    /**
     * Built once in initView from the id and the stored share code, and the same link is used for
     * every platform.
     */
    private var shareUrl: String = ""
    /**
     * Stays -1 when the intent carries no "id" extra, and is then sent to the server as the string
     * "-1".
     */
    var id: Int = -1
    /**
     * Stays null until bidDetails returns. The play and share handlers check it, so taps before
     * the load completes are ignored or answered with a toast.
     */
    var bidDetailBean: Bid? = null
    private var iwHelper: ImageWatcherHelper? = null

    /**
     * Assigned in initView; lateinit, so reading it before initView runs throws.
     */
    lateinit var activity: Activity

    override fun getLayoutId(): Int {
        return R.layout.activity_course_detail
    }

    override fun initView() {
        activity = this
        tvTitleBar.text = "标讯详情"
        id = intent.getIntExtra("id", -1)

        ivTitleBarBtnBack.setOnClickListener { finish() }
        ivTitleBarBtnRight.setImageDrawable(resources.getDrawable(R.mipmap.whileshare))
        // The stored code is read with an empty default and appended to the link as it is.
        val code = SPUtils.getInstance().getValue("SHARE_CODE", "")
        shareUrl = "https://share.example/home/bxDetail?id=${id}&code=${code}"
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())

        // Both the success and the failure lambda of the launch below dismiss this dialog, so it
        // never stays up after the request ends.
        requestDialog.show()
        launch({
            val map = mutableMapOf<String, String>("id" to id.toString())
            bidDetailBean = modelLoader.bidDetails(map)
            // Clears the attachment container before rows are added, so it holds only this
            // response's attachments.
            llDocument.removeAllViews()
            bidDetailBean?.let {
                tvTitle.text = bidDetailBean!!.title
                tvSource.text = "分类：" + bidDetailBean!!.className
                // addTime is in seconds and is scaled to milliseconds for formatting, e.g.
                // 1600000000 becomes 1600000000000. A null addTime throws here.
                tvViewCount.text = "${it.viewCount}浏览 丨 ${
                    TimeUtils.millis2String(
                        it.addTime!! * 1000L
                    )
                }"
                // The server value decides the initial state: 1 means collected, and any other
                // value shows the uncollected style.
                isCollect = bidDetailBean!!.isCollect!!
                if (isCollect == 1) {
                    tvCollect.setDrawableLeft(R.mipmap.icon_collected, ConvertUtils.dp2px(4F))
                    tvCollect.text = "已收藏"
                    tvCollect.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                } else {
                    tvCollect.setDrawableLeft(R.mipmap.icon_collect, ConvertUtils.dp2px(4F))
                    tvCollect.text = "收藏"
                    tvCollect.setTextColor(resources.getColor(R.color.colorC4C4C4, null))
                }
                if (!it.fj.isNullOrEmpty()) {
                    // fj is a comma-separated list of attachment URLs, so "a/x.pdf,b/y.doc"
                    // produces two rows.
                    val urls = it.fj.split(",")
                    for (url in urls) {
                        //col_1592885884321.jpg
                        val lastStartIndex = url.lastIndexOf(".") + 1
                        // Takes the text after the last dot. A URL with no dot gives lastIndexOf
                        // -1, so the start index is 0 and the whole lowercased URL becomes the
                        // suffix, which falls into the else branch.
                        val suffix = url.substring(lastStartIndex).lowercase()
                        val documentDetail =
                            View.inflate(mContext, R.layout.item_document_detail, null)
                        val tvDocumentName = documentDetail.findViewById<TextView>(R.id.tvDocumentName)
                        // Keeps the text after the last slash. The regex below is not anchored, so
                        // "123_report.pdf" shows as "report.pdf" and "a12_b.pdf" shows as
                        // "ab.pdf".
                        val fileName = url.substring(url.lastIndexOf("/") + 1)
                        // strip the numeric "xxx_" prefix from the file name
                        tvDocumentName.text = fileName.replace("(\\d+_)(.*)".toRegex(), "$2")
                        // Picks the icon by extension: doc and docx share the Word icon, ppt and
                        // pptx the slide icon, xls and xlsx the spreadsheet icon.
                        when (suffix) {
                            "doc" -> tvDocumentName.setDrawableLeft(
                                R.mipmap.icon_word,
                                ConvertUtils.dp2px(8f)
                            )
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
                                // Only the name view is hidden. The inflated row is still added to
                                // llDocument and keeps its click listener.
                                tvDocumentName.visibility = View.GONE
                            }
                        }
                        // Opens the raw attachment URL in TbsWebViewActivity, with the bid title
                        // currently on screen as the page title.
                        tvDocumentName.setOnClickListener {
                            val intent = Intent(mContext, TbsWebViewActivity::class.java)
                            intent.putExtra("title", tvTitle.text.toString())
                            intent.putExtra("url", url)
                            startActivity(intent)
                        }
                        llDocument.addView(documentDetail)
                    }
                }
                // Lets link spans in the rendered HTML respond to taps.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance())

                // Renders the bid's HTML content into tvContent; embedded images are fetched
                // through the loader below and reported back through its callback.
                HtmlTextUtil.from(bidDetailBean!!.content)
                    .setImageLoader(object : HtmlImageLoader {

                        override fun loadImage(url: String, callback: HtmlImageLoader.Callback) {

                            // Loads each image as a Bitmap with Glide and passes the result or the
                            // failure straight to HtmlTextUtil's callback.
                            Glide.with(mContext)
                                .asBitmap()
                                .load(url)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onLoadFailed(
                                        errorDrawable: Drawable?
                                    ) {
                                        callback.onLoadFailed()

                                    }

                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        callback.onLoadComplete(resource)
                                    }
                                })

                        }

                        override fun getDefaultDrawable(): Drawable {
                            return ContextCompat.getDrawable(
                                mContext,
                                R.drawable.default_round_120
                            )!!
                        }

                        override fun getErrorDrawable(): Drawable {
                            return ContextCompat.getDrawable(
                                mContext,
                                R.drawable.image_placeholder_fail
                            )!!
                        }

                        // Limits images to the screen width minus 25dp. At density 3 that margin
                        // is 75px, so a 1080px-wide screen allows 1005px.
                        override fun getMaxWidth(): Int {
                            return resources.displayMetrics.widthPixels - DensityUtil.dp2px(25F)

                        }

                        // Returning true asks the renderer to scale images to that width.
                        override fun fitWidth(): Boolean {
                            return true
                        }

                    })
                    .setOnTagClickListener(object : OnTagClickListener {
                        override fun onImageClick(
                            context: Context?,
                            imageUrlList: MutableList<String>?,
                            position: Int
                        ) {
                            // Image taps pass the tapped index and the full URL list to the
                            // viewer.
                            jupActivity(position, imageUrlList)
                        }

                        override fun onLinkClick(context: Context?, url: String?) {

                        }
                    })
                    .into(tvContent)
                // With a video URL, a frame at time 0 becomes the cover in ivLiveBg and the video
                // block is shown. Otherwise the whole block, including the play button, is hidden.
                if (!it.video.isNullOrEmpty()) {
                    GlideUtils.loadVideoScreenshot(
                        mContext,
                        it.video,
                        ivLiveBg,
                        0L
                    )
                    flVideo.visibility = View.VISIBLE
                } else {

                    flVideo.visibility = View.GONE
                }
            }
            // Runs even when the response is null; in that case the views stay empty but the
            // dialog still closes.
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()

        })

        // Passes the title and video path to PlayerActivity. Taps before the bid has loaded do
        // nothing.
        ivPlay.onClick {
            if (bidDetailBean != null) {
                val intent = Intent(mContext, PlayerActivity::class.java)
                intent.putExtra("title", bidDetailBean!!.title)
                intent.putExtra("videoPath", bidDetailBean!!.video)
                startActivity(intent)
            }
        }
        tvCollect.onClick {
            // An empty token sends the user to login with request code 2 instead of changing the
            // collection.
            val token = SPUtils.getInstance().getValue("TOKEN", "") as String
            if (token.isEmpty()) {
                startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
            } else {
                // isCollect is updated after each successful call, so the next tap does the
                // opposite action.
                if (isCollect == 1) {
                    requestDialog.show()

                    launch({
                        // The delete request identifies the bid under the key "id", while the add
                        // request below uses "pid"; both send type "5".
                        val map = mutableMapOf<String, String>(
                            "type" to "5",
                            "id" to id.toString(),
                        )
                        // The button switches to the uncollected style only after delCollect
                        // returns. On failure the error lambda toasts and leaves the state
                        // unchanged.
                        modelLoader.delCollect(map)
                        ToastUtils.showShort("已取消")
                        isCollect = 0
                        tvCollect.setDrawableLeft(R.mipmap.icon_collect, ConvertUtils.dp2px(4F))
                        tvCollect.text = "收藏"
                        tvCollect.setTextColor(resources.getColor(R.color.colorC4C4C4, null))
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                } else {
                    requestDialog.show()
                    launch({
                        val map = mutableMapOf<String, String>(
                            "type" to "5",
                            "pid" to id.toString(),
                        )
                        // The button switches to the collected style only after addCollect returns
                        // without error.
                        modelLoader.addCollect(map)
                        ToastUtils.showShort("已收藏")
                        isCollect = 1
                        tvCollect.setDrawableLeft(R.mipmap.icon_collected, ConvertUtils.dp2px(4F))
                        tvCollect.text = "已收藏"
                        tvCollect.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })

                }
            }
        }
        ivTitleBarBtnRight.onClick {
            // The share logic is passed as a lambda to ProtocolUtil().init.
            ProtocolUtil().init(activity, mContext) {
                if (bidDetailBean != null) {
                    // The thumbnail falls back from shareImg to img, then to the fixed default
                    // picture.
                    val thumb = if (bidDetailBean!!.shareImg != null) {
                        bidDetailBean!!.shareImg
                    } else if (bidDetailBean!!.img != null) {
                        bidDetailBean!!.img
                    } else {
                        "https://static.example/16452795966833.png"
                    }
                    // A bid without a title or introduction shares empty text in its place.
                    buildShareDialog(bidDetailBean?.title ?: "", bidDetailBean!!.introduction ?: "", thumb as String)

                } else {
                    ToastUtils.showShort("数据加载中...稍后再试")
                }
            }
        }
    }

    /**
     * Converts each image URL to a Uri through UriUtil and opens the viewer at the tapped
     * position. An empty list does nothing; a null list throws.
     */
    fun jupActivity(position: Int, imageUrlList: MutableList<String>?) {
        val uris = ArrayList<Uri>()
        if (imageUrlList!!.isNotEmpty()) {
            for (s in imageUrlList.iterator()) {
                val mediaUriFromPath = UriUtil.getMediaUriFromPath(s)
                uris.add(mediaUriFromPath)
            }
            iwHelper!!.show(uris, position)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share SDK resources held for this activity.
        UMShareAPI.get(this).release()
    }

    override fun onResult(p0: SHARE_MEDIA?) {
        ToastUtils.showShort("分享成功")
    }

    override fun onStart(p0: SHARE_MEDIA?) {

    }


    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    /**
     * Starts at 0 and is set from the loaded bid, then by each successful collect or uncollect
     * call.
     */
    var isCollect: Int = 0


    /**
     * Opens a share board with four platforms, using the board config from NordeZaApplication.
     * Each choice calls shareImage with the same link, title, description and thumbnail.
     */
    fun buildShareDialog(title: String, content: String, img: String) {
        ShareAction(activity).withText("hello")
            .setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.DINGTALK
            )
            .setShareboardclickCallback(object : ShareBoardlistener {
                override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA?) {
                    // Matches the tapped platform by keyword against each listed constant. A
                    // keyword outside the four does nothing.
                    when (snsPlatform.mKeyword) {
                        SHARE_MEDIA.WEIXIN.toSnsPlatform().mKeyword -> {
                            shareImage(
                                SHARE_MEDIA.WEIXIN,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        }
                        SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mKeyword -> {
                            shareImage(
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        }
                        SHARE_MEDIA.QQ.toSnsPlatform().mKeyword -> {
                            shareImage(
                                SHARE_MEDIA.QQ,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        }
                        SHARE_MEDIA.DINGTALK.toSnsPlatform().mKeyword -> {
                            shareImage(
                                SHARE_MEDIA.DINGTALK,
                                shareUrl,
                                title,
                                content,
                                img
                            )
                        }
                    }
                }
            })
            .open(NordeZaApplication.shareBoardConfig)

    }

    /**
     * Shares a web card for shareUrl with the given title, thumbnail and description to one
     * platform; results come back through this activity's listener methods.
     */
    private fun shareImage(
        shareMedia: SHARE_MEDIA,
        shareUrl: String,
        title: String,
        content: String,
        img: String
    ) {
        val web = UMWeb(shareUrl)
        web.setTitle(title);//标题
        web.setThumb(UMImage(mContext, img));  //缩略图
        web.setDescription(content);//描述
        ShareAction(activity)
            .setPlatform(shareMedia)
            .withMedia(web)
            .setCallback(this)//回调监听器
            .share()
    }

    /**
     * Forwards every result, including the login request code 2, to UMShareAPI so platform share
     * results reach the listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
