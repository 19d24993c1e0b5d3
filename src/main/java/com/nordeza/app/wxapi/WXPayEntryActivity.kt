/*
 * Receives WeChat SDK results. initView makes an API handle and passes the launching intent to it,
 * which calls onReq or onResp on this activity.
 */
package com.nordeza.app.wxapi

import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity

class WXPayEntryActivity : BaseActivity(),
    IWXAPIEventHandler {
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        Logger.d("errCode" + resp?.errCode)
        if (resp != null) {
            when (resp.type) {

            }
        }

        // Runs for every response, including null, so the activity closes once any result arrives.
        finish()
    }

    override fun initView() {
        Logger.d("WXPayEntryActivity")
        var api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER")
        api.handleIntent(intent, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_entry
    }
}
