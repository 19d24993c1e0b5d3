/*
 * Subclasses DingCallBack unchanged, so the library's own callback handling runs as is.
 */
package com.nordeza.app.ddshare

import com.umeng.socialize.media.DingCallBack

class DDShareActivity : DingCallBack()
