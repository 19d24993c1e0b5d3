/*
 * Sets up process-wide services once when the application starts: the logger, the utility library,
 * the Umeng analytics and sharing SDK, a shared share-board style, and the default pull-to-refresh
 * header and footer with their texts. The init block registers the refresh creators when the
 * object is constructed, before onCreate runs. onCreate then fills the companion fields that other
 * code reads statically. mContext and shareBoardConfig cannot be read before onCreate assigns
 * them.
 */
package com.nordeza.app.base

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.nordeza.app.R
import com.nordeza.app.util.SPUtils
import kotlin.properties.Delegates

class NordeZaApplication : Application() {
    companion object {

        lateinit var shareBoardConfig: ShareBoardConfig

        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var mContext: Context by Delegates.notNull()
            private set

        /**
         * The same key is passed to both the full init and the preInit branch below.
         */
        var umengKey = "YOUR_UMENG_APP_KEY"

        var weixin_appid = "YOUR_WEIXIN_APP_ID"

        var weixin_appkey = "YOUR_WEIXIN_APP_SECRET"

        var qq_appid = "YOUR_QQ_APP_ID"

        var qq_appkey = "YOUR_QQ_APP_KEY"

        var dingding_key = "YOUR_DINGTALK_APP_KEY"
    }


    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        initLogger()
        Utils.init(this)

        //友盟
        if (SPUtils.getInstance().getValue("IS_FIRST_OPEN", false) == true) {
            UMConfigure.init(this, umengKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
            PlatformConfig.setWeixin(weixin_appid, weixin_appkey)
            // All three providers share one FileProvider authority string, which has to match the
            // provider declared for the app.
            PlatformConfig.setWXFileProvider("com.nordeza.app.util.TakePhotoFileProvider");
            PlatformConfig.setQQZone(qq_appid, qq_appkey)
            PlatformConfig.setQQFileProvider("com.nordeza.app.util.TakePhotoFileProvider");
            PlatformConfig.setDing(dingding_key)
            PlatformConfig.setDingFileProvider("com.nordeza.app.util.TakePhotoFileProvider");
        } else {
            UMConfigure.preInit(this, umengKey, "Umeng")
        }

        //友盟分享面板配置
        shareBoardConfig = ShareBoardConfig()
        shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR) // 菜单项背景为圆形

        shareBoardConfig.setShareboardBackgroundColor(resources.getColor(R.color.white)) // 背景色
        shareBoardConfig.setIndicatorVisibility(false)//是否显示底部的跳转指示按钮
        shareBoardConfig.setTitleText("分享")

        //SmartRefreshLayout全局设置国际化文本
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.header_secondary)

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.footer_release)
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.footer_loading)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.footer_nothing)
    }

    /**
     * Each log line shows thread info and one stack method under a fixed tag.
     */
    private fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .methodCount(1)
            .methodOffset(0)
            .tag("dutuwang")
            .build()

        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            // Returning true for every priority and tag means all levels are printed in every
            // build type.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })

    }

    /**
     * The init block runs during construction, ahead of onCreate. That way the default creators
     * are in place before any SmartRefreshLayout is inflated.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            ClassicsHeader(context)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            //指定为经典Footer
            ClassicsFooter(context).setDrawableSize(20F)
        }
    }


}
