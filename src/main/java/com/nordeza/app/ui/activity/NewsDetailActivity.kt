/*
 * Shows one news item whose id comes from the "id" intent extra. initView wires the title bar,
 * share, play and collect buttons and builds the share link, then requestList loads the detail
 * through modelLoader inside launch and fills the views. The loaded bean is kept in dataBean,
 * which the share and play handlers read, so they only act once loading has finished. The collect
 * button toggles isCollect between 0 and 1 with delCollect or addCollect and restyles itself to
 * match. Article HTML is rendered into tvContent with Glide-loaded images, and sharing goes
 * through the Umeng share board with this activity as the result callback.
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
import androidx.core.content.ContextCompat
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
import com.umeng.socialize.bean.SHARE_MEDIA.DINGTALK
import com.umeng.socialize.bean.SHARE_MEDIA.QQ
import com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN
import com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.base.NordeZaApplication
import com.nordeza.app.bean.NewsDetailBean
import com.nordeza.app.expansion.onSafeClick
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
import kotlinx.android.synthetic.main.activity_news_detail.*

class NewsDetailActivity : BaseActivity(), UMShareListener {

    // Set first in initView so that click lambdas and ShareAction can take an explicit Activity
    // reference.
    private lateinit var activity: Activity
    // Created in initView before requestList runs, because jupActivity dereferences it with !!
    // when an article image is tapped.
    private var iwHelper: ImageWatcherHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    // Order matters here: newsId is read before shareUrl is built and before requestList, since
    // both use it. A missing extra leaves newsId at -1.
    override fun initView() {
        activity = this
        tvTitleBar.text = "资讯详情"
        newsId = intent.getIntExtra("id", -1)

        ivTitleBarBtnBack.setOnClickListener { finish() }
        ivTitleBarBtnRight.setImageDrawable(resources.getDrawable(R.mipmap.whileshare))
        ivTitleBarBtnRight.onSafeClick {
            // The share steps run inside the block handed to ProtocolUtil().init rather than
            // directly in the click handler.
            ProtocolUtil().init(activity, mContext) {
                // dataBean stays null until requestList finishes, so an early tap only shows a
                // toast. The image falls back from shareImg to img, then to the fixed default. A
                // null title or introduction is shared as empty text.
                dataBean?.let { bean ->
                    val shareImg = bean.shareImg
                        ?: bean.img
                        ?: "https://assets.example/16452795966833.png"
                    buildShareDialog(bean.title ?: "", bean.introduction ?: "", shareImg)
                } ?: let {
                    ToastUtils.showShort("数据加载中...稍后再试")
                }
            }
        }
        // An empty SHARE_CODE still produces the link, only with nothing after code=. For example,
        // id 42 and code abc give the query id=42&code=abc.
        val code = SPUtils.getInstance().getValue("SHARE_CODE", "")
        shareUrl = "https://app.example/home/newsDetail?id=$newsId&code=$code"

        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        requestList()

        // Does nothing until dataBean is loaded. It then hands the title and video path to
        // PlayerActivity.
        ivPlay.onSafeClick {
            dataBean?.let {
                val intent = Intent(mContext, PlayerActivity::class.java)
                intent.putExtra("title", it.title)
                intent.putExtra("videoPath", it.video)
                startActivity(intent)
            }
        }
        tvCollect.onSafeClick {
            // An empty stored token counts as logged out, so login is opened with request code 2
            // instead of sending a request.
            val token = SPUtils.getInstance().getValue("TOKEN", "") as String
            if (token.isEmpty()) {//没有登陆
                val intent = Intent(mContext, LoginActivity::class.java)
                startActivityForResult(intent, 2)
            } else {
                // A value of 1 means the item is already collected, so this tap removes it.
                // Removal sends the item under "id" and adding sends it under "pid", both with
                // type "4".
                if (isCollect == 1) {
                    requestDialog.show()
                    // launch takes a success block and an error block. The button is restyled only
                    // after the request returns, and the dialog is dismissed on both paths so it
                    // never stays up.
                    launch({
                        val map = mutableMapOf<String, String>()
                        map["type"] = "4"
                        map["id"] = newsId.toString()
                        modelLoader.delCollect(map)
                        ToastUtils.showShort("已取消")
                        tvCollect.setDrawableLeft(R.mipmap.icon_collect, DensityUtil.dp2px(4f))
                        tvCollect.text = "收藏"
                        tvCollect.setTextColor(resources.getColor(R.color.color_999999, null))
                        // Flipped last, after the UI change, so the next tap takes the add branch.
                        isCollect = 0
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                } else {
                    requestDialog.show()
                    launch({
                        val map = mutableMapOf<String, String>()
                        map["type"] = "4"
                        map["pid"] = newsId.toString()
                        modelLoader.addCollect(map)
                        ToastUtils.showShort("已收藏")
                        tvCollect.setDrawableLeft(R.mipmap.icon_collected, DensityUtil.dp2px(4f))
                        tvCollect.text = "已收藏"
                        tvCollect.setTextColor(resources.getColor(R.color.colorFF8D1A, null))
                        isCollect = 1
                        requestDialog.dismiss()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                }
            }
        }
    }

    private var newsId = -1
    private var dataBean: NewsDetailBean? = null
    // Mirrors the server state, with 1 for collected and 0 for not. It is seeded from the bean in
    // requestList and flipped by the collect handler.
    var isCollect = 0
    // Shows the dialog, fetches the detail by newsId, then fills the title, source, view count,
    // collect state, video preview and HTML body. Any failure only shows its message.
    private fun requestList() {
        requestDialog.show()
        launch({
            val map = mutableMapOf<String, String>()
            map["id"] = newsId.toString()
            // Assigned before the views are filled so that share and play can see the bean as soon
            // as the fetch returns.
            dataBean = modelLoader.newsDetails(map)
            dataBean?.let {
                tvTitle.text = it.title
                tvSource.text = "来源：" + it.source
                val viewCount = it.viewCount.toString()
                // addTime is in seconds and is scaled to milliseconds for TimeUtils. For example,
                // 1600000000 becomes 1600000000000.
                tvViewCount.text = "${viewCount}浏览 丨 ${TimeUtils.millis2String((it.addTime)!! * 1000)}"
                isCollect = it.isCollect()!!
                tvCollect.text = if (isCollect == 1) "已收藏" else "收藏"
                tvCollect.setDrawableLeft(if (isCollect == 1) R.mipmap.icon_collected else R.mipmap.icon_collect,
                    DensityUtil.dp2px(4f))
                tvCollect.setTextColor(resources.getColor(
                    if (isCollect == 1) R.color.colorFF8D1A else R.color.color_999999,
                    null))
                val videoPath = it.video
                // The video frame appears only for a non-null, non-empty path, and its background
                // is a screenshot taken from the video. Otherwise flVideo is removed from the
                // layout.
                if (videoPath != null && videoPath.isNotEmpty()) {
                    GlideUtils.loadVideoScreenshot(mContext, videoPath, ivLiveBg, 0)
                    flVideo.visibility = View.VISIBLE
                } else {
                    flVideo.visibility = View.GONE
                }
                // Falls back to the introduction when the bean has no content.
                val html = it.content ?: it.introduction
                // Without LinkMovementMethod the spans in tvContent would not receive taps, so
                // image clicks would never reach the listener.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                HtmlTextUtil.from(html).setImageLoader(object : HtmlImageLoader {

                        override fun getDefaultDrawable(): Drawable {
                            return ContextCompat.getDrawable(mContext, R.drawable.default_round_120)!!
                        }

                        override fun getErrorDrawable(): Drawable {
                            return ContextCompat.getDrawable(mContext, R.drawable.image_placeholder_fail)!!
                        }

                    // Glide decodes each image URL to a Bitmap and reports success or failure to
                    // the HtmlTextUtil callback.
                    override fun loadImage(url: String, callback: HtmlImageLoader.Callback) {
                        Glide.with(mContext).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                callback.onLoadComplete(resource);
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                callback.onLoadFailed()
                            }
                        })
                    }

                    override fun getMaxWidth(): Int {
                        // Images are limited to the screen width minus 25dp and scaled to fit it.
                        // For example, 1080px wide at a density where 25dp is 75px gives 1005px.
                        return resources.displayMetrics.widthPixels - DensityUtil.dp2px(25f)
                    }

                    override fun fitWidth(): Boolean {
                        return true
                    }
                }).setOnTagClickListener(object : OnTagClickListener {
                    // Receives every image URL in the article plus the index of the tapped one.
                    override fun onImageClick(context: Context?, imageUrlList: List<String>?, position: Int) {
                        jupActivity(position, imageUrlList)
                    }

                    override fun onLinkClick(context: Context?, url: String?) {
                    }
                }).into(tvContent)
            }
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    // Converts each URL with UriUtil.getMediaUriFromPath, keeping the order, then opens the
    // watcher at position. An empty list shows nothing, but list itself must not be null.
    fun jupActivity(position: Int, list: List<String>?) {
        val uriList: MutableList<Uri> = ArrayList()
        if (list!!.isNotEmpty()) {
            for (url in list) {
                val uri = UriUtil.getMediaUriFromPath(url)
                uriList.add(uri)
            }
            iwHelper!!.show(uriList, position)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the Umeng share API tied to this activity when it is destroyed.
        UMShareAPI.get(this).release()
    }

    private var shareUrl = ""
    // Only a successful share shows a toast. Errors, cancels and starts are ignored.
    override fun onResult(p0: SHARE_MEDIA?) {
        ToastUtils.showShort("分享成功")
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }

    // Opens the share board with four platforms and the application's board config. The tapped
    // platform is matched by keyword back to its SHARE_MEDIA and shared with the shareUrl field;
    // any other keyword does nothing.
    fun buildShareDialog(title: String, content: String, img: String) {
        ShareAction(activity)
            .withText("hello")  //分享内容
            .setDisplayList(WEIXIN, WEIXIN_CIRCLE, QQ, DINGTALK)
            .setShareboardclickCallback { snsPlatform, share_media ->
                when (snsPlatform.mKeyword) {
                    WEIXIN.toSnsPlatform().mKeyword -> {
                        shareImage(WEIXIN, shareUrl, title, content, img)
                    }
                    WEIXIN_CIRCLE.toSnsPlatform().mKeyword -> {
                        shareImage(WEIXIN_CIRCLE, shareUrl, title, content, img)
                    }
                    QQ.toSnsPlatform().mKeyword -> {
                        shareImage(QQ, shareUrl, title, content, img)
                    }
                    DINGTALK.toSnsPlatform().mKeyword -> {
                        shareImage(DINGTALK, shareUrl, title, content, img)
                    }
                    else -> {
                    }
                }
            }
            .open(
                NordeZaApplication.shareBoardConfig
            )
    }

    // Builds a web card from the link, title, description and a thumbnail loaded from the image
    // URL, then shares it straight to the one platform with this activity as callback.
    private fun shareImage(shareMedia: SHARE_MEDIA, shareUrl: String, title: String, content: String, img: String) {
        val shareWeb = UMWeb(shareUrl)
        shareWeb.title = title
        val thumb = UMImage(mContext, img)
        shareWeb.setThumb(thumb)
        shareWeb.description = content
        ShareAction(activity)
            .setPlatform(shareMedia)
            .withMedia(shareWeb)
            .setCallback(this)
            .share()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng needs this result forwarded to finish shares that return through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
