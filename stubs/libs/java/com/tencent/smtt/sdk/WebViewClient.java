// Stand-in for Tencent X5 (com.tencent.smtt.sdk.WebViewClient), which the package registry does not serve.
package com.tencent.smtt.sdk;

/** Setting one on the X5 WebView installs Android's default WebViewClient (links open in the view). */
public class WebViewClient {
    public WebViewClient() {
    }
}
