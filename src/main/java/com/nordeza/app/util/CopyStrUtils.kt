/*
 * Puts the given text on the system clipboard as plain text under the label "Label", using the
 * application context held in NordeZaApplication.
 */
package com.nordeza.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.nordeza.app.base.NordeZaApplication

object CopyStrUtils {
    fun copyStr(copyStr: String) {
        //获取剪贴板管理器：
        val cm: ClipboardManager? =
            NordeZaApplication.mContext
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        // 创建普通字符型ClipData
        val mClipData: ClipData = ClipData.newPlainText("Label", copyStr)
        // 将ClipData内容放到系统剪贴板里。
        cm!!.setPrimaryClip(mClipData)
    }

}
