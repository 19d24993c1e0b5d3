// Stand-in for Umeng share's DingTalk callback activity (com.umeng.socialize.media.DingCallBack),
// which the package registry does not serve. A plain Activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class DingCallBack extends Activity {
}
