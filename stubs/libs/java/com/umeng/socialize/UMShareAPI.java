// Stand-in for Umeng share (com.umeng.socialize.UMShareAPI), which the package registry does not serve.
// Sharing goes through Android's share chooser, so there is nothing to release or to read from results.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void release() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
