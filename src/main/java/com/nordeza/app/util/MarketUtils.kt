package com.nordeza.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 打开应用市场的详情页
 */
class MarketUtils {

    companion object {
        private val tools = MarketUtils()

        fun getTools(): MarketUtils = tools
    }

    /**
     * 没有能打开市场的应用时返回false
     */
    fun startMarket(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // market screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) return false
        context.startActivity(intent)
        return true
    }
}
