/*
 * Shows a news, course or ad page in a WebView, taking the address and title bar text from the
 * intent's "type", "url" and "id" extras. For news and course items it also requests the item's
 * details from the model loader while the page loads. Page scripts reach this activity as
 * "android" through setShare and setItemShare, and the latter opens another instance of this
 * screen.
 */
package com.nordeza.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.util.SPUtils
import kotlinx.android.synthetic.main.activity_info_web.*

class DetailWebActivity : BaseActivity() {
    private var activity: Activity? = null
    private var htmlUrl = ""
    private var shareUrl  = ""
    // Stays -1 when the intent has no "id", and then goes into the built addresses as id=-1.
    private var id = -1
    private var type = "news"               //默认资讯 ,课程 course  ---   资讯/网页  news ---  ad

    override fun getLayoutId() = R.layout.activity_info_web

    override fun initView() {
        activity = this
        val title = intent.getStringExtra("title")
        htmlUrl = intent.getStringExtra("url") ?: ""
        type = intent.getStringExtra("type") ?: "news"
        ivTitleBarBtnBack.setOnClickListener { finish() }
        id = intent.getIntExtra("id", -1)
        val shareCode = SPUtils.getInstance().getValue("SHARE_CODE", "")
        if (type == "course"){
            tvTitleBar.text =  "课程详情"
            // Built only when no "url" extra was given; for id 7 and a stored share code "abc" it
            // becomes .../knowledgeDetail?id=7&code=abc. In this branch shareUrl always takes the
            // built form.
            htmlUrl = if (htmlUrl.isNotEmpty()) htmlUrl else "https://app.example/home/knowledgeDetail?id=" + id + "&code=$shareCode"
            shareUrl = "https://app.example/home/knowledgeDetail?id=" + id + "&code=$shareCode"
            getDetail(id)
        }else if(type == "ad"){
            tvTitleBar.text = title
        }else{
            tvTitleBar.text = "资讯详情"
            htmlUrl = if (htmlUrl.isNotEmpty()) htmlUrl else "https://app.example/home/newsDetail?id=" + id + "&code=$shareCode"
            shareUrl = "https://app.example/home/newsDetail?id=" + id + "&code=$shareCode"
            getDetail(id)
        }

        initWebView(htmlUrl)
    }

    // Shows the request dialog, runs the request through launch and closes the dialog in both the
    // success and the error callback; only news and course types send a request.
    private fun getDetail(id: Int) {
        requestDialog.show()
        launch(
                {
                    if (type == "news"){
                        val params = mutableMapOf("id" to "$id")
                        modelLoader.newsDetails(params)
                    }else if (type == "course"){
                        val params = mutableMapOf("id" to "$id")
                        modelLoader.courseDetails(params)
                    }
                    requestDialog.dismiss()

                },{
                    ToastUtils.showShort(it.msg)
                    requestDialog.dismiss()
                }
        )

    }

    private fun initWebView(htmlUrl: String) {
        wvAsti.settings.javaScriptEnabled = true
        wvAsti.settings.useWideViewPort = true
        wvAsti.settings.loadWithOverviewMode = true
        wvAsti.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        wvAsti.webChromeClient = WebChromeClient()
        wvAsti.webViewClient = WebViewClient()
        // 添加js交互接口类，并起别名 android
        wvAsti.addJavascriptInterface(this, "android")
        wvAsti.loadUrl(htmlUrl)
        Logger.d(htmlUrl)
    }


    // The WebView is removed from its parent before destroy, so the layout no longer holds it.
    override fun onDestroy() {
        super.onDestroy()

        if (wvAsti != null) {
            wvAsti.clearHistory()

            val parent = wvAsti.parent as ViewGroup
            parent.removeView(wvAsti)
            wvAsti.destroy()
        }
    }


    @JavascriptInterface
    fun setShare(json: String) {

        // Script bridge calls arrive off the main thread, so the parsing is moved to the UI
        // thread.
        runOnUiThread {
            // 解析分享的标题和图片，暂未使用
            val gson = Gson()
            val shareBean = gson.fromJson(json, JsonObject::class.java)
            val title = shareBean.get("title")?.asString
            val img = shareBean.get("img")?.asString

        }
    }

    // The new intent carries no "type" or "url", so the opened screen defaults to news and builds
    // the news address from the id.
    @JavascriptInterface
    fun setItemShare(json: String) {
        val gson = Gson()
        val shareBean = gson.fromJson(json, JsonObject::class.java)
        // A page that leaves out the id opens nothing; a missing title or image is passed as null.
        val id = shareBean.get("id")?.asInt ?: return
        val title = shareBean.get("title")?.asString
        val img = shareBean.get("img")?.asString

        val intent  = Intent(mContext,DetailWebActivity::class.java)
        intent.putExtra("title",title)
        intent.putExtra("img",img)
        intent.putExtra("id",id)
        startActivity(intent)
    }


    // Only passes the result on to the base class.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
