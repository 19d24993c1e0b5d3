/*
 * Shows an about-us screen. `initView` sets up the title bar, shows a progress dialog and launches
 * `modelLoader.aboutUs()`. On success it fills in the logo, name, video preview and contact
 * fields; the dialog is dismissed on both success and error. The result is kept in `dataBean` for
 * the play, phone and email click handlers registered after the launch, which do nothing until it
 * has loaded.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AboutUsBean
import com.nordeza.app.expansion.onSafeClick
import com.nordeza.app.util.GlideUtils
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity(){

    // Null until the request succeeds; every click handler checks it before acting.
    private var dataBean : AboutUsBean? = null

    override fun initView() {
        tvTitleBar.text = "了解我们"
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }

        requestDialog.show()
        launch(
            block = {
                dataBean = modelLoader.aboutUs()
                dataBean?.run {

                    GlideUtils.loadImage(mContext, logo, ivLogo)
                    tvName.text = appName
                    // A null or empty video hides the `flVideo` container instead of loading a
                    // preview.
                    if (video != null && video.isNotEmpty()) {
                        GlideUtils.loadVideoScreenshot(mContext, video, ivLiveBg, 0L)
                        flVideo.visibility = View.VISIBLE
                    } else {
                        flVideo.visibility = View.GONE
                    }
                    tvIntroduce.text = introduce
                    tvPhone.text = phone
                    tvEmail.text = email
                    tvIcp.text = address
                    tvRecords.text = icp
                }
                requestDialog.dismiss()

            },
            error = {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })

        // Passes the app name and video path to `PlayerActivity` as the "title" and "videoPath"
        // extras.
        ivPlay.onSafeClick {
            dataBean?.let {
                val intent = Intent(mContext, PlayerActivity::class.java)
                intent.putExtra("title",it.appName)
                intent.putExtra("videoPath",it.video)
                startActivity(intent)
            }
        }

        ivPhone.setOnClickListener {
            if (dataBean?.phone != null) {
                // `ACTION_DIAL` only opens the dialer with the number filled in and does not place
                // the call.
                val data = Uri.parse("tel:" + dataBean!!.phone)
                val intent = Intent(Intent.ACTION_DIAL)
                intent.setData(data)
                startActivity(intent)
            }
        }

        // Same dial behaviour as the phone icon, so tapping either the icon or the number works.
        tvPhone.setOnClickListener {
            if (dataBean?.phone != null) {
                val data = Uri.parse("tel:" + dataBean!!.phone)
                val intent = Intent(Intent.ACTION_DIAL)
                intent.setData(data)
                startActivity(intent)
            }
        }

       tvEmail.setOnClickListener {
            if (dataBean?.email != null) {
                // `ACTION_SENDTO` with a mailto URI limits the chooser to apps that handle email.
                val uri = Uri.parse("mailto:" + dataBean!!.email)
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.setData(uri)
                startActivity(Intent.createChooser(intent, "请选择邮件类应用"))
            }
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_about_us

}
