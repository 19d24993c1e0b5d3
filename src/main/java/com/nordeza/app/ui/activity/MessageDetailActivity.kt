/*
 * Shows a single message. Its title and time come straight from the launching intent's extras, and
 * its body extra is wrapped in a small HTML page and rendered in the Tencent WebView. On destroy,
 * the view is blanked, detached from its parent and destroyed.
 */
package com.nordeza.app.ui.activity

import android.view.ViewGroup
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import kotlinx.android.synthetic.main.activity_message_detail.*

class MessageDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun initView() {
        ivTitleBarBtnBack.setOnClickListener { finish() }
        tvTitleBar.text = "消息详情"

        tvTitle.text = intent.getStringExtra("title")
        tvTime.text = intent.getStringExtra("time")

        // The viewport tag pins the page width to the device and disables zoom. The img rule caps
        // images at the container width. A null body extra is concatenated as the text "null".
        val header =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        initWebView(header + intent.getStringExtra("body") + "</body></html>")
    }

    private fun initWebView(content: String) {
        wvAmd.settings.javaScriptEnabled = true
        wvAmd.settings.useWideViewPort = true
        wvAmd.settings.loadWithOverviewMode = true
        wvAmd.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        wvAmd.webChromeClient = WebChromeClient()
        wvAmd.webViewClient = WebViewClient()

        // The body is passed inline rather than as a URL, so no page request is made for the
        // content itself.
        wvAmd.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading empty content first replaces whatever the page was showing before the view is
        // torn down.
        wvAmd.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)

        wvAmd.clearHistory()

        // The cast assumes the WebView is still attached and throws if its parent is null. It is
        // removed from the hierarchy before destroy().
        val parent = wvAmd.parent as ViewGroup
        parent.removeView(wvAmd)
        wvAmd.destroy()
    }
}
