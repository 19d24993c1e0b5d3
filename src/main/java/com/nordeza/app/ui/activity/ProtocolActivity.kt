/*
 * Shows one agreement page in a WebView, chosen by the "code" intent extra. initView maps the code
 * to a title-bar text and a numeric id, and initWebView then loads the protocol page for that id
 * with JavaScript and wide-viewport layout enabled. onDestroy takes the WebView out of the
 * hierarchy and destroys it.
 */
package com.nordeza.app.ui.activity

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity

/**
 * description:  协议页面
 */

class ProtocolActivity : BaseActivity() {


    override fun getLayoutId() = R.layout.activity_info_web

    override fun initView() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener {
            finish()
        }
        // A missing or unknown code, including null, falls through to else, which gives the same
        // title and id "2" as userAgreement.
        val code=intent.getStringExtra("code")
        // The ids do not follow the order of the branches; for example, "integral" yields "7", so
        // the query carries id=7, while supplierAgreement yields "4".
        val id = when (code) {
            "protocolAgreement" -> {
                findViewById<TextView>(R.id.tvTitleBar).text = "隐私政策"
                "1"
            }
            "agentAgreement" -> {
                findViewById<TextView>(R.id.tvTitleBar).text = "代理商入驻协议"
                "3"
            }
            "expertAgreement" -> {
                findViewById<TextView>(R.id.tvTitleBar).text = "专家入驻协议"
                "5"
            }
            "integral" -> {
                findViewById<TextView>(R.id.tvTitleBar).text = "积分说明"
                "7"
            }
            "supplierAgreement" -> {
                findViewById<TextView>(R.id.tvTitleBar).text = "供应商入驻协议"
                "4"
            }
            "userAgreement"->{
                findViewById<TextView>(R.id.tvTitleBar).text = "用户注册协议"
                "2"
            }
            else ->{
                findViewById<TextView>(R.id.tvTitleBar).text = "用户注册协议"
                "2"
            }
        }
        // The id is the only part of the address that varies.
        initWebView("https://app.example/home/protocolView?id=${id}")
    }

    private fun initWebView(htmlUrl: String) {
        // Each setting looks the view up again with findViewById, and every lookup refers to the
        // same wvAsti.
        findViewById<WebView>(R.id.wvAsti).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wvAsti).settings.useWideViewPort = true //自适应
        findViewById<WebView>(R.id.wvAsti).settings.loadWithOverviewMode = true//自适应
        findViewById<WebView>(R.id.wvAsti).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.NARROW_COLUMNS//自适应
        findViewById<WebView>(R.id.wvAsti).webChromeClient = WebChromeClient()
        // With a plain WebViewClient set, links followed inside the page load in this WebView
        // instead of being handed to another app.
        findViewById<WebView>(R.id.wvAsti).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.wvAsti).loadUrl(htmlUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is cleared and detached from its parent before destroy(), since it should
        // not still be in the view hierarchy when destroyed.
        // It is held in a local, since findViewById no longer finds it once it is detached.
        val wvAsti = findViewById<WebView>(R.id.wvAsti)
        if (wvAsti != null) {
            wvAsti.clearHistory()
            (wvAsti.parent as ViewGroup).removeView(wvAsti)
            wvAsti.destroy()
        }
    }

}
