/*
 * Builds the settings screen: initView fills the title, version label and current cache size, then
 * viewClick wires a click action to each row. A row either opens another activity, asks for
 * confirmation in a dialog (clear cache, sign out, cancel account) or queries the server for an
 * update. Network and session work goes through the inherited launch helper, whose first block
 * does the work and whose second block receives a failure carrying msg. Sign-out and account
 * cancellation both remove the same six preference keys, post LoginOut on EventBus and finish the
 * activity.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.eventbus.LoginOut
import com.nordeza.app.util.CleanDataUtils
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UpdateUtil
import com.nordeza.app.widget.ConfirmDialog
import com.nordeza.app.widget.UpdateDialog
import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {


    override fun initView() {
        findViewById<TextView>(R.id.tvTitleBar).text = "设置"
        findViewById<TextView>(R.id.tvSettingVersionName).text = "v2.0.0"
        // Read once when the view is built; the clean-cache handler below overwrites this label
        // after clearing.
        findViewById<TextView>(R.id.tvSettingCacheSize).text = CleanDataUtils.getTotalCacheSize(mContext)
        viewClick()
        // Opened before onStart runs; the launch in onStart is what dismisses it.
        requestDialog.show()
    }

    override fun onStart() {
        super.onStart()
        // Both blocks end in dismiss, so the loading dialog opened in initView closes whether the
        // launched work succeeds or fails.
        launch({
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }


    /**
     * Called once from initView; each listener looks its view up by id in the layout named by
     * getLayoutId.
     */
    private fun viewClick() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.llSettingBtnUserInfo).setOnClickListener {
            startActivity(Intent(mContext,
                UserInfoActivity::class.java))
        }

        findViewById<FrameLayout>(R.id.flSettingBtnCleanCache).setOnClickListener {
            MaterialDialog.Builder(mContext)
                .title("提示")
                .content("是否要清除缓存")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    CleanDataUtils.clearAllCache(mContext)
                    // The label is set straight to zero rather than measured again after
                    // clearAllCache.
                    findViewById<TextView>(R.id.tvSettingCacheSize).text = "0.00MB"
                }
                .show()
        }
        findViewById<FrameLayout>(R.id.flSettingBtnVersion).setOnClickListener {
            requestDialog.show()
            launch({
                // Asks the server for the latest release with type "1"; a null bean shows no
                // dialog and no toast, and only the loading dialog is dismissed.
                val bean = modelLoader.appRenew(mutableMapOf("type" to "1"))
                if (bean != null) {
                    // isUpdate decides from the server version string; false falls through to the
                    // already-up-to-date toast.
                    if (UpdateUtil.isUpdate(bean.version.toString())){

                        // An isRenew of exactly 1 marks a forced update: the cancel text is blank,
                        // the confirm handler leaves the dialog open and the dialog is made
                        // non-cancelable. With isRenew null or 0 the user gets a cancel button and
                        // a dialog that closes on confirm.
                        UpdateDialog.Builder(mContext)
                            .setContent(
                                if (bean.introduction == null)
                                    "功能优化，更符合您的操作习惯。"
                                else
                                    bean.introduction.toString()
                            )
                            .setTitle("检测到新版本，请及时更新")
                            .setConfirmText("立即更新")
                            .setCancelText(
                                if (bean.isRenew != null && bean.isRenew == 1) ""
                                else {
                                    "暂不更新"
                                }
                            )
                            .setOnConfirmListener {
                                // For a forced update the dialog stays on screen while the
                                // download starts, so there is no way back into the app.
                                if (bean.isRenew != 1){
                                    it.dismiss()
                                }
                                // The APK name comes from the server version, e.g. version 2.1.0
                                // gives "NordeZa_2.1.0.apk".
                                UpdateUtil.startUpload(mContext,this@SettingActivity,"NordeZa_${bean.version}.apk",bean.url.toString())
                            }
                            .create()
                            .apply {
                                // Stops back-press and outside-touch dismissal, only when isRenew
                                // equals 1.
                                if (bean.isRenew != null && bean.isRenew == 1){
                                    setCancelable(false)
                                }
                            }
                            .show()
                    }else{
                       ToastUtils.showShort("已经是最新版本")
                    }
                }
                // Reached after either branch and for a null bean, so the loading dialog closes
                // whatever the server returned.
                requestDialog.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })

        }
        // 退出登录
        findViewById<TextView>(R.id.tvSettingBtnLoginOut).setOnClickListener {
            ConfirmDialog.Builder(mContext)
                .setTitle("提示")
                .setContent("确认退出当前账号吗")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setOnConfirmListener { itView ->
                    requestDialog.show()
                    // Sign-out touches only local state: the six keys go first, then LoginOut is
                    // posted before finish so subscribers react while this screen closes.
                    launch({
                            SPUtils.getInstance().remove("TOKEN")
                            SPUtils.getInstance().remove("USER_NAME")
                            SPUtils.getInstance().remove("USER_ID")
                            SPUtils.getInstance().remove("SHARE_CODE")
                            SPUtils.getInstance().remove("REAL_NAME")
                            SPUtils.getInstance().remove("NICK_NAME")
                        requestDialog.dismiss()
                            EventBus.getDefault().post(LoginOut())
                            finish()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                }
                .create()
                .show()
        }
        // 注销账号
        findViewById<FrameLayout>(R.id.flSettingBtnCancel).setOnClickListener {
            ConfirmDialog.Builder(mContext)
                .setTitle("提示")
                .setContent("确认注销当前账号吗")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setOnConfirmListener { itView ->
                    requestDialog.show()
                    launch({
                        // The keys are removed only after modelLoader.loginOut() returns; a
                        // failure that reaches the error block leaves the stored session and this
                        // screen as they were.
                        modelLoader.loginOut()
                        SPUtils.getInstance().remove("TOKEN")
                        SPUtils.getInstance().remove("USER_NAME")
                        SPUtils.getInstance().remove("USER_ID")
                        SPUtils.getInstance().remove("SHARE_CODE")
                        SPUtils.getInstance().remove("REAL_NAME")
                        SPUtils.getInstance().remove("NICK_NAME")
                        requestDialog.dismiss()
                        EventBus.getDefault().post(LoginOut())
                        finish()
                    }, {
                        ToastUtils.showShort(it.msg)
                        requestDialog.dismiss()
                    })
                }
                .create()
                .show()
        }

        findViewById<FrameLayout>(R.id.flSettingBtnProtocol).setOnClickListener {
            val intent = Intent(mContext, ProtocolActivity::class.java)
            // The "code" extra picks which document ProtocolActivity shows; the privacy row below
            // sends "protocolAgreement" to the same activity.
            intent.putExtra("code", "userAgreement")
            startActivity(intent)
        }
        findViewById<FrameLayout>(R.id.flSettingBtnPrivacy).setOnClickListener {
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "protocolAgreement")
            startActivity(intent)
        }
    }
}
