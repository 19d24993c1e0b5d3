/*
 * Shows the page at the intent's url in a WebView under the intent's title. The back button
 * finishes the screen.
 */
package com.nordeza.app.ui.activity

import android.webkit.WebViewClient
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import kotlinx.android.synthetic.main.activity_info_web.*

/**
 * 附件查看：标讯、课程详情的附件（intent: title, url）
 */
class TbsWebViewActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_info_web

    override fun initView() {
        tvTitleBar.text = intent.getStringExtra("title")
        ivTitleBarBtnBack.setOnClickListener { finish() }
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        wvAsti.webViewClient = WebViewClient()
        wvAsti.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
