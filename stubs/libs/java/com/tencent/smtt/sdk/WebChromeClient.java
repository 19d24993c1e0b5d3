// Stand-in for Tencent X5 (com.tencent.smtt.sdk.WebChromeClient), which the package registry does not serve.
package com.tencent.smtt.sdk;

/** Setting one on the X5 WebView installs Android's default WebChromeClient on the wrapped WebView. */
public class WebChromeClient {
    public WebChromeClient() {
    }
}
