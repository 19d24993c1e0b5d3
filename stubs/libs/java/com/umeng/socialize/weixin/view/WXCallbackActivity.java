// Stand-in for Umeng share's WeChat callback activity (com.umeng.socialize.weixin.view.WXCallbackActivity),
// which the package registry does not serve. A plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
