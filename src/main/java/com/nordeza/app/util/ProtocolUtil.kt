/*
 * On the first launch this shows the user-agreement and privacy-policy dialog; on later launches
 * it calls showPanel straight away. Confirming stores IS_FIRST_OPEN as true and checks the
 * important permissions through PermissionUtil. Only if that check passes are the Umeng analytics
 * and WeChat, QQ Zone and DingTalk share settings configured and showPanel called. Cancelling
 * stores nothing, so the dialog returns on the next call. The two link listeners open
 * ProtocolActivity without closing the dialog.
 */
package com.nordeza.app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.nordeza.app.base.NordeZaApplication
import com.nordeza.app.ui.activity.ProtocolActivity
import com.nordeza.app.widget.AgreementDialog

class ProtocolUtil {
    fun init(activity: Activity, context: Context, showPanel:()->Unit) {
        // getValue returns Any?, so the result is compared with false rather than used as a
        // Boolean; a missing key yields the default false.
        val isFirstOpen = SPUtils.getInstance().getValue("IS_FIRST_OPEN", false)
        if (isFirstOpen == false) {
            AgreementDialog.Builder(context)
                    .setTitle("用户注册协议与隐私政策")
                    .setOnConfirmListener(object : AgreementDialog.OnConfirmListener {
                        override fun onClick(dialog: Dialog) {
                            // The flag is saved before the permission check, so the dialog is
                            // never shown again even when the check fails and showPanel is skipped
                            // this time.
                            SPUtils.getInstance().putValue("IS_FIRST_OPEN", true)
                            val permission = PermissionUtil().checkPermissions(activity, PermissionUtil().getPERMISSION_TYPE_IMPORTANT())
                            if (permission) {
                                UMConfigure.init(context, NordeZaApplication.umengKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
                                PlatformConfig.setWeixin(NordeZaApplication.weixin_appid, NordeZaApplication.weixin_appkey)
                                // The same string is the FileProvider authority that
                                // UpdateUtil.installApk uses for APK URIs.
                                PlatformConfig.setWXFileProvider("com.nordeza.app.util.TakePhotoFileProvider")

                                PlatformConfig.setQQZone(NordeZaApplication.qq_appid, NordeZaApplication.qq_appkey)
                                PlatformConfig.setQQFileProvider("com.nordeza.app.util.TakePhotoFileProvider")
                                PlatformConfig.setDing(NordeZaApplication.dingding_key)
                                PlatformConfig.setDingFileProvider("com.nordeza.app.util.TakePhotoFileProvider")

                                showPanel.invoke()
                            }
                            dialog.dismiss()
                        }

                    })
                    .setOnCancelListener(object : AgreementDialog.OnCancelListener {
                        override fun onClick(dialog: Dialog) {
                            // Neither the flag nor showPanel is touched, so the next init shows
                            // the dialog again.
                            dialog.dismiss()
                        }

                    })
                    .setOnUserProtocolListener(object : AgreementDialog.OnUserProtocolListener {
                        override fun onClick(dialog: Dialog) {
                            val intent = Intent(context, ProtocolActivity::class.java)
                            // The "code" extra selects the document, "userAgreement" here and
                            // "protocolAgreement" for privacy; the dialog stays open underneath.
                            intent.putExtra("code", "userAgreement")
                            ActivityUtils.startActivity(intent)
                        }
                    })
                    .setOnPrivacyProtocolListener(object : AgreementDialog.OnPrivacyProtocolListener {
                        override fun onClick(dialog: Dialog) {
                            val intent = Intent(context, ProtocolActivity::class.java)
                            intent.putExtra("code", "protocolAgreement")
                            ActivityUtils.startActivity(intent)
                        }

                    })
                    .create().show()

        } else {
            showPanel.invoke()
        }
    }
}
