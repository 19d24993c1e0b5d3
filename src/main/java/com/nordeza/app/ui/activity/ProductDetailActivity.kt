/*
 * Shows one product, taken from the "id" intent extra, in two ways: a web page in the embedded
 * WebView, and detail data loaded through modelLoader. The loaded data drives the collect button,
 * the message form, the price call and sharing. initView sets goodsId and activity, then builds
 * the WebView and the click handlers, and then starts the detail request. The WebView URL and
 * every later request read goodsId. productsData stays null until the detail request succeeds, and
 * share and message code reads it. isCollect mirrors the button state and decides whether a tap
 * adds or removes the collection.
 */
package com.nordeza.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.logger.Logger
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.base.NordeZaApplication
import com.nordeza.app.bean.Product
import com.nordeza.app.expansion.setDrawableTop
import com.nordeza.app.expansion.setTopMargin
import com.nordeza.app.util.ProtocolUtil
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.ConfirmDialog
import com.nordeza.app.widget.MessageDialog
import com.nordeza.app.widget.ScrollEditText
import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity : BaseActivity(), UMShareListener {

    // Null until the detail request in initView returns data. The share button checks it before
    // opening the share board.
    var productsData: Product? = null
    // Greater than 0 means the product is collected and 0 means it is not. It is set from the
    // loaded detail and flipped after each successful add or remove.
    var isCollect = 0
    // Kept so that addMessage can close the form after a successful submit.
    var messageBox: MessageDialog? = null
    private val detailUrl = "https://shop.example/home/productView"
    private var shareUrl = "https://shop.example/home/productDetail"
    // -1 is what getIntExtra returns when the intent has no "id" extra. That value is still sent
    // as-is in every URL and request map.
    var goodsId: Int = -1
    // Assigned in initView before any click handler can run. The share calls need an Activity
    // here, not only mContext.
    private lateinit var activity: Activity

    override fun getLayoutId(): Int {
        return R.layout.activity_product_detail
    }

    override fun initView() {
        val flAcdTitle = findViewById<FrameLayout>(R.id.flAcdTitle1)
        // The status bar is made transparent in setImmersionBar, so the title bar is pushed down
        // by the bar's height to stay below it.
        flAcdTitle.setTopMargin(ImmersionBar.getStatusBarHeight(this))
        //拿到传入的商品id
        goodsId = intent.getIntExtra("id", -1)
        activity = this
        initWebView()
        viewClick()
        val map: MutableMap<String, String> = mutableMapOf("id" to "$goodsId")
        // Each branch of the launch below dismisses this dialog, on success and on error.
        requestDialog.show()
        launch(
            block = {
                productsData = modelLoader.getProductsDetails(map)
                productsData?.let {
                    // The icon, text and colour chosen here must match the branches in the collect
                    // click handler, which restyle the button the same way after a toggle.
                    isCollect = it.isCollect!!
                    if (isCollect > 0) {
                        tvBtnCollection.setDrawableTop(
                            R.mipmap.icon_collected_3,
                            ConvertUtils.dp2px(0f)
                        )
                        tvBtnCollection.text = "已收藏"
                        tvBtnCollection.setTextColor(
                            resources.getColor(R.color.colorFF8D1A, null)
                        )

                    } else {
                        tvBtnCollection.setDrawableTop(
                            R.mipmap.icon_collect_3,
                            ConvertUtils.dp2px(0f)
                        )
                        tvBtnCollection.text = "收藏"
                        tvBtnCollection.setTextColor(
                            resources.getColor(R.color.color808080, null)
                        )
                    }
                }
                requestDialog.dismiss()
            }, error = {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            }
        )
    }

    override fun setImmersionBar() {
        val immersionBar: ImmersionBar = ImmersionBar.with(this)
        //单独指定状态栏颜色
        immersionBar.statusBarColor(android.R.color.transparent)
        immersionBar.init()
    }


    /**
     * 初始化web_view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webViewSettings = wvAcd.getSettings()
        // 支持javascript
        webViewSettings.javaScriptEnabled = true
        // 扩大比例的缩放
        webViewSettings.useWideViewPort = true
        // 自适应屏幕
        webViewSettings.loadWithOverviewMode = true
        //将WebView中网页内容的排版设置为单列显示
        webViewSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        wvAcd.webChromeClient = WebChromeClient()
        wvAcd.webViewClient = WebViewClient()
        // Registers this activity under the name "android" so that scripts in the loaded page can
        // reach it.
        wvAcd.addJavascriptInterface(this, "android")
        wvAcd.setOnScrollChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int -> }
        // For example, goodsId 42 gives detailUrl?id=42&code= followed by the stored TOKEN value,
        // which is empty when none is stored.
        val loadUrl = detailUrl + "?id=$goodsId&code=${SPUtils.getInstance().getValue("TOKEN","")}"
        wvAcd.loadUrl(loadUrl)
    }

    /**
     * 按键监听
     */
    private fun viewClick() {
        ivAcdBtnBack1.setOnClickListener {
            finish()
        }

        ivBtnShare.setOnClickListener {
            // The product check below runs inside the callback handed to ProtocolUtil. When that
            // callback fires is decided by ProtocolUtil.
            ProtocolUtil().init(
                activity,
                mContext
            ) {
                // productsData is still null while the detail request is running, and it stays
                // null if the request failed.
                if (productsData != null) {
                    buildShareDialog()
                } else {
                    ToastUtils.showShort("数据加载中...稍后再试")
                }
            }
        }

        tvBtnCollection.setOnClickListener {
            // An empty stored TOKEN sends the user to login. No request is made and isCollect
            // stays as it is.
            if (SPUtils.getInstance().getValue("TOKEN", "").toString().isEmpty()) {
                //跳转登录页面
                startActivity(
                    Intent(
                        mContext,
                        LoginActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            // The tap toggles on isCollect > 0, as the icon does. Removal keys the product as "id",
            // while adding keys it as "pid"; both send type "1".
            if (isCollect > 0) {
                val map: MutableMap<String, String> =
                    mutableMapOf("id" to "$goodsId", "type" to "1")
                requestDialog.show()
                // The button, its text and isCollect change only after delCollect returns without
                // an error. So a failed removal leaves the old state, and the next tap retries the
                // removal.
                launch(
                    block = {
                        modelLoader.delCollect(map)
                        requestDialog.dismiss()
                        tvBtnCollection.setDrawableTop(
                            R.mipmap.icon_collect_3,
                            ConvertUtils.dp2px(0f)
                        )
                        isCollect = 0
                        tvBtnCollection.text = "收藏"
                        tvBtnCollection.setTextColor(
                            resources.getColor(R.color.color808080, null)
                        )
                        ToastUtils.showShort("已取消")
                    }, error = {
                        if (!it.msg.isNullOrEmpty()) {
                            // A failure with a null or empty message closes the spinner without
                            // showing a toast.
                            ToastUtils.showShort(it.msg)
                        }
                        requestDialog.dismiss()
                    }
                )
            } else {
                val map: MutableMap<String, String> =
                    mutableMapOf("pid" to "${goodsId}", "type" to "1")
                requestDialog.show()
                // On success isCollect becomes 1, so the next tap takes the removal branch.
                launch(
                    block = {
                        modelLoader.addCollect(map)
                        ToastUtils.showShort("已收藏")
                        requestDialog.dismiss()
                        tvBtnCollection.setDrawableTop(
                            R.mipmap.icon_collected_3,
                            ConvertUtils.dp2px(0f)
                        )
                        tvBtnCollection.text = "已收藏"
                        tvBtnCollection.setTextColor(
                            resources.getColor(R.color.colorFF8D1A, null)
                        )
                        isCollect = 1
                    }, error = {
                        if (!it.msg.isNullOrEmpty()) {
                            ToastUtils.showShort(it.msg)
                        }
                        requestDialog.dismiss()
                    }
                )
            }
        }

        tvMessage.setOnClickListener {
            messageBox = MessageDialog.Builder(mContext)
                .setTitle("留言")
                .setOnConfirmListener(object : MessageDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        val etMsgRealName = dialog.findViewById<EditText>(R.id.etMsgRealName)
                        val etMsgPhone = dialog.findViewById<EditText>(R.id.etMsgPhone)
                        val etMsgContent = dialog.findViewById<ScrollEditText>(R.id.etMsgContent)
                        val realName = etMsgRealName.text.toString().trim()
                        val phone = etMsgPhone.text.toString().trim()
                        val content = etMsgContent.text.toString().trim()
                        // The checks run in order: name, then phone, then content length. Only the
                        // first failing check shows a toast, and the dialog stays open.
                        if (realName.isEmpty()) {
                            ToastUtils.showShort("姓名不能为空！")
                            return
                        }
                        if (phone.isEmpty()) {
                            ToastUtils.showShort("联系电话不能为空！")
                            return
                        }
                        // Content may be empty. For example, 100 characters pass and 101 are
                        // rejected.
                        if (content.isNotEmpty() && content.length > 100) {
                            ToastUtils.showShort("留言内容不能超过100字！")
                            return
                        }
                        addMessage(realName, phone, content)
                    }
                }).create()
            // The builder result is stored before it is shown so that addMessage can dismiss this
            // instance later.
            messageBox!!.show()
        }

        tvTel.setOnClickListener {
            // No loading dialog is shown before this request, but both branches call dismiss.
            launch(
                block = {
                    val phone = modelLoader.getPhone()
                    phone?.let {
                        // If getPhone returns null, no dialog opens. If it returns an object
                        // without a number, the fixed fallback number is shown.
                        phone.phone?.let { number -> showTelModal(number) } ?: showTelModal("021-00000000")
                    }

                    requestDialog.dismiss()
                }, error = {
                    ToastUtils.showShort(it.msg)
                    requestDialog.dismiss()
                }
            )
        }
    }

    fun showTelModal(phone: String) {
        ConfirmDialog.Builder(mContext)
            .setTitle("立即询价")
            .setContent("请拨打客服电话进行询价")
            .setMsg(phone)
            .setConfirmText("立即拨打")
            .setCancelText("再看看")
            .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:$phone")
                    intent.data = data
                    startActivity(intent)
                }
            }).create().show()
    }


    fun addMessage(realName: String, phone: String, content: String) {


        // product_name is sent as an empty string when the detail data has not loaded.
        val map: MutableMap<String, String> =
            mutableMapOf(
                "product_id" to "${goodsId}",
                "product_name" to "${productsData?.name ?: ""}",
                "real_name" to "${realName}",
                "phone" to "${phone}",
                "content" to "${content}"
            )
        requestDialog.show()
        launch(
            block = {
                modelLoader.addProductsMessage(map)
                ToastUtils.showShort("提交成功")
                messageBox!!.dismiss()
                requestDialog.dismiss()
            }, error = {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            }
        )
    }


    override fun onDestroy() {
        super.onDestroy()

        // The WebView is taken out of its parent before destroy() is called on it.
        wvAcd?.let {
            it.clearHistory()
            val viewGroup = (it.parent as ViewGroup)
            viewGroup.removeView(it)
            it.destroy()
        }
        // Frees the share SDK's hold on this activity, which was passed to ShareAction and
        // UMShareAPI.get.
        UMShareAPI.get(this).release()
    }

    fun buildShareDialog() {
        // The "hello" text is attached to the board action. Each actual share is built separately
        // in shareImage.
        ShareAction(activity)
            .withText("hello").setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.DINGTALK
            ).setShareboardclickCallback { snsPlatform: SnsPlatform, _: SHARE_MEDIA? ->

                when (snsPlatform.mKeyword) {
                    SHARE_MEDIA.WEIXIN.toSnsPlatform().mKeyword -> {
                        shareImage(SHARE_MEDIA.WEIXIN)
                    }

                    SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mKeyword -> {
                        shareImage(SHARE_MEDIA.WEIXIN_CIRCLE)
                    }

                    SHARE_MEDIA.QQ.toSnsPlatform().mKeyword -> {
                        shareImage(SHARE_MEDIA.QQ)
                    }
                    SHARE_MEDIA.DINGTALK.toSnsPlatform().mKeyword -> {
                        shareImage(SHARE_MEDIA.DINGTALK)
                    }
                }
            }.open(NordeZaApplication.shareBoardConfig)
    }

    /**
     * 分享
     */
    private fun shareImage(shareMedia: SHARE_MEDIA) {
        // For example, goodsId 42 gives shareUrl?id=42&code= followed by the stored SHARE_CODE
        // value. This is a different stored value from the TOKEN used in the page URL.
        val link = shareUrl + "?id=" + goodsId + "&code=${SPUtils.getInstance().getValue("SHARE_CODE","")}"
        val umWeb = UMWeb(link)
        //分享标题
        umWeb.title = productsData?.name
        // A fixed image is used as the thumbnail when the product has no shareImg.
        val thumb = productsData?.shareImg
            ?: "https://images.example/16452795966833.png"
        umWeb.setThumb(UMImage(mContext, thumb))  //缩略图
        umWeb.description = productsData?.introduction
        // The outcome is reported to the UMShareListener callbacks below, because this activity is
        // passed as the callback.
        ShareAction(activity).setPlatform(shareMedia).withMedia(umWeb).setCallback(this).share()
    }

    override fun onStart(p0: SHARE_MEDIA?) {
        Logger.d("onStart" + p0)
    }

    // Shows the success toast whenever the SDK reports a result for the share.
    override fun onResult(p0: SHARE_MEDIA?) {
        Logger.d("onResult" + p0)
        ToastUtils.showShort("分享成功")
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        ToastUtils.showShort("分享失败")
        Logger.d("onError" + p0)
    }

    // A cancelled share shows nothing.
    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the share SDK so it can finish a share that went out to another
        // app and came back here.
        UMShareAPI.get(this@ProductDetailActivity).onActivityResult(requestCode, resultCode, data)
    }
}
