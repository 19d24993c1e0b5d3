// Stand-in for Tencent X5 (com.tencent.smtt.sdk.WebView), which the package registry does not serve.
// A FrameLayout around an android.webkit.WebView that does the work.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;
    private final WebSettings settings;
    private WebChromeClient webChromeClient;
    private WebViewClient webViewClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        settings = new WebSettings(webView.getSettings());
        addView(webView, new LayoutParams(-1, -1));
    }

    public WebSettings getSettings() {
        return settings;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
        // In this stub the given client's overrides never run, because the wrapped view gets
        // Android's default client. The X5 WebView instead calls back into the object it is given.
        // setWebViewClient behaves the same way here.
        webView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient());
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
        webView.setWebViewClient(client == null ? null : new android.webkit.WebViewClient());
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void destroy() {
        webView.destroy();
    }

    /** The page scrolls inside the wrapped WebView, so the listener goes there (reporting this view). */
    @Override
    public void setOnScrollChangeListener(final View.OnScrollChangeListener listener) {
        webView.setOnScrollChangeListener(listener == null ? null
                : (v, x, y, oldX, oldY) -> listener.onScrollChange(WebView.this, x, y, oldX, oldY));
    }
}
