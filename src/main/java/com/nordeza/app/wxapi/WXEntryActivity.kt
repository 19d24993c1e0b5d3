/*
 * Handles WeChat callbacks entirely through the inherited WXCallbackActivity.
 */
package com.nordeza.app.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
