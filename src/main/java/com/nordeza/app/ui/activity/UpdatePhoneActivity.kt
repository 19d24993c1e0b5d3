/*
 * Verifies the user's identity before a phone number change. On open it loads the member's current
 * phone and shows it masked. A slider check sets isVerify, and both buttons refuse to act until it
 * is true. The send-code button requests an SMS code and starts a 60-second countdown. The enter
 * button submits the typed code and, on a non-null result, opens UpdatePhone2Activity.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.widget.SlidingView
import kotlinx.android.synthetic.main.activity_update_phone.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
 * 修改手机号-Activity-验证身份
 */
class UpdatePhoneActivity : BaseActivity() {
    //按住滑块如果拖到了最右边就为true
    private var isVerify: Boolean = false

    override fun initView() {
        //初始化标题栏名称
        tvTitleBar.text = "身份验证"
        //事件绑定
        viewClick()
        //滑块初始化
        initSv()


        //查询手机号
        launch({
            modelLoader.memberIndex()?.let {
                //回显手机号码
                tvAupNowPhone.text =
                    "${it.phone}".replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
            }
            // The dialog is dismissed on both the success and the error path.
            requestDialog.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })

    }

//事件绑定
    private fun viewClick() {
        //返回键点击
        ivTitleBarBtnBack.setOnClickListener { finish() }

        //发送验证码点击
       tvAupBtnCode.setOnClickListener {
           val phone = tvAupNowPhone.text.toString().trim()

            // Both buttons check this same slider gate before any network call.
            if (!isVerify) {
                ToastUtils.showShort("请按住滑块，拖动到最右边")
            } else {

                val map = mutableMapOf<String, String>(
                    "phone" to phone,
                    "type" to "2"
                )
                requestDialog.show()
                launch({
                    modelLoader.getCaptcha(map)
                    ToastUtils.showShort("发送成功")
                    requestDialog.dismiss()

                    // Disabling the button blocks repeat requests while the countdown runs.
                    presenterScope.launch {
                        tvAupBtnCode.setBackgroundResource(R.drawable.shape_f0f0f0_5dp)
                        tvAupBtnCode.isEnabled = false
                        tvAupBtnCode.text = "60s"
                        tvAupBtnCode.setTextColor(resources.getColor(R.color.color383838, null))
                        var num = 60
                        // The counter starts at 60 and drops by one after each one-second delay,
                        // so the label reads 59s down to 0s. After 60 ticks the loop exits and the
                        // button is restored.
                        while (num > 0) {
                            delay(1000)
                            num--
                            tvAupBtnCode.text = "${num}s"
                        }
                        tvAupBtnCode.setBackgroundResource(R.drawable.shape_ffa032_5dp)
                        //使发送短信按钮可用
                        tvAupBtnCode.isEnabled = true
                        //重新发送
                        tvAupBtnCode.text = "重新发送"
                        tvAupBtnCode.setTextColor(resources.getColor(R.color.white, null))
                    }

                }, {
                    ToastUtils.showShort(it.msg)
                    requestDialog.dismiss()
                })
            }

        }

        //点击进入下一级
        tvAupBtnEnter.setOnClickListener {
            val phone = tvAupNowPhone.text.toString().trim()
            val code = etAupCode.text.toString().trim()

            if (!isVerify) {
                ToastUtils.showShort("请按住滑块，拖动到最右边")
            }else{
                // An empty code is rejected locally, so no request is sent.
                if (code.isEmpty()) {
                    ToastUtils.showShort("请输入验证码")
                } else {
                    val map = mutableMapOf<String, String>(
                        "phone" to phone,
                        "code" to code
                    )
                    requestDialog.show()
                    launch({
                        val result = modelLoader.memberCheckPhone(map)

                        // A null result still dismisses the dialog and finishes this screen, but
                        // opens no next step.
                        if (result != null) {
                            ToastUtils.showShort("验证成功")
                            //跳到下一级
                            val intent = Intent(mContext, UpdatePhone2Activity::class.java)
                            startActivity(intent)
                        }
                        requestDialog.dismiss()
                        // The screen finishes after the request returns, whatever the result.
                        finish()

                    }, {
                        requestDialog.dismiss()
                        ToastUtils.showShort(it.msg)
                    })
                }
            }
        }

    }

    //滑块初始化
    private fun initSv() {
        svApp.setOnVerifyListener(object : SlidingView.OnVerifyListener {
            override fun success(tvLsStatus: TextView?) {
                tvLsStatus?.text = "验证成功"
                tvLsStatus?.setTextColor(Color.parseColor("#ffffff"))
                isVerify = true
            }
            override fun fail() {
                // A failed slide only logs, and isVerify keeps its current value.
                Log.e("MEMBER_PHONE","error")
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_update_phone


}
