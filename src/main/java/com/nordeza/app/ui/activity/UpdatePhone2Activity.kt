/*
 * Screen for changing the account phone number. A slider check must pass before either button
 * acts. The code button requests an SMS code for the typed number, then runs a 60-second countdown
 * on itself. The submit button sends the number and code, stores the new number under "USER_NAME"
 * and closes. The slider sets the shared flag isVerify, which both click handlers read, and each
 * network call goes through launch with a success lambda and a failure lambda that both dismiss
 * requestDialog.
 */
package com.nordeza.app.ui.activity

import android.graphics.Color
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.SlidingView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//实现功能     1.获取验证码请求
//            2.验证码点击倒计时
//            3.修改手机号请求

class UpdatePhone2Activity:BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_update_phone2
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitleBar).text="手机号修改"


        viewClick()
        initSv()
    }

    private fun viewClick(){
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener {
            finish()
        }

        //验证码点击获取
        findViewById<TextView>(R.id.tvAupBtnCode).setOnClickListener {

            val phone=findViewById<EditText>(R.id.tvAupNowPhone).text.toString().trim()

            // Checks run in order and only the first failing one is toasted, so an empty number
            // shows the empty message, not the format message.
            when{
                phone.isEmpty()->ToastUtils.showShort("手机号码不能为空")
                !RegexUtils.isMobileSimple(phone)->ToastUtils.showShort("手机号码格式不正确")
                !isVerify->ToastUtils.showShort("请按住滑块，拖动到最右边")
                else->{
                    val params=mutableMapOf<String,String>().also {
                        it["phone"]=phone
                        // The request type is fixed at "3" for this screen.
                        it["type"]="3"
                    }
                    requestDialog.show()

                    launch(
                        {  //成功状态
                            // The statements after this call run only once it returns, so the
                            // toast and countdown follow the completed code request.
                            modelLoader.getCaptcha(params)

                            ToastUtils.showShort("发送成功")
                            requestDialog.dismiss()

                            //启动倒计时
                            presenterScope.launch {
                                //开始执行的时候设置文本，按钮为不可用状态
                                findViewById<TextView>(R.id.tvAupBtnCode).setBackgroundResource(R.drawable.shape_f0f0f0_5dp)
                                // Disabling the button keeps a second countdown from starting
                                // while one runs.
                                findViewById<TextView>(R.id.tvAupBtnCode).isEnabled=false
                                findViewById<TextView>(R.id.tvAupBtnCode).text="60s"
                                findViewById<TextView>(R.id.tvAupBtnCode).setTextColor(resources.getColor(R.color.color383838, null))

                                //循环开始
                                var time=60

                                // Starting from 60, each pass waits one second and then
                                // decrements, so the label reads 59s down to 0s and the loop ends
                                // after 60 passes, about one minute.
                                while (true) {
                                    delay(1000)
                                    time--

                                    findViewById<TextView>(R.id.tvAupBtnCode).text="${time}s"

                                    //当倒计时到零的时候跳出循环
                                    if (time<=0) break
                                }

                                // The button gets back its enabled look and a resend label so
                                // another code can be requested.
                                findViewById<TextView>(R.id.tvAupBtnCode).setBackgroundResource(R.drawable.shape_ffa032_5dp)
                                findViewById<TextView>(R.id.tvAupBtnCode).isEnabled=true
                                findViewById<TextView>(R.id.tvAupBtnCode).text="重新发送"
                                findViewById<TextView>(R.id.tvAupBtnCode).setTextColor(resources.getColor(R.color.white, null))
                            }

                        },
                        { //失败状态
                            ToastUtils.showShort(it.msg)
                            requestDialog.dismiss()
                        }
                    )
                }
            }

        }

        //提交更改手机
        findViewById<TextView>(R.id.tvAupBtnEnter).setOnClickListener {

            // The phone field is read again rather than reused from the code request, so a number
            // edited in between is validated afresh here.
            val phone=findViewById<EditText>(R.id.tvAupNowPhone).text.toString().trim()
            val code=findViewById<EditText>(R.id.etAupCode).text.toString().trim()

            when{
                phone.isEmpty()->ToastUtils.showShort("手机号码不能为空")
                !RegexUtils.isMobileSimple(phone)->ToastUtils.showShort("手机号码格式不正确")
                !isVerify->ToastUtils.showShort("请按住滑块，拖动到最右边")
                code.isEmpty()->ToastUtils.showShort("请输入验证码")
                else->{
                    val params=mutableMapOf<String,String>().also {
                        it["phone"]=phone
                        it["code"]=code
                    }

                    requestDialog.show()

                    launch(
                        {  //成功状态
                            modelLoader.memberEditPhone(params)
                            // The stored user name is replaced with the new number only after
                            // memberEditPhone returns, and before the screen closes.
                            SPUtils.getInstance().putValue("USER_NAME", phone)
                            ToastUtils.showShort("修改成功")
                            requestDialog.dismiss()
                            finish()
                        },
                        { //失败状态
                            requestDialog.dismiss()
                            ToastUtils.showShort(it.msg)
                        }
                    )
                }
            }

        }

    }

    /**
     * Starts false and only the slider's success callback sets it to true; nothing resets it, so
     * one successful slide holds for the activity's lifetime.
     */
    var isVerify=false
    private fun initSv(){
        findViewById<SlidingView>(R.id.svApp).apply {
            setOnVerifyListener(object : SlidingView.OnVerifyListener{
                override fun success(tvLsStatus: TextView?) {
                    tvLsStatus?.text="验证成功"
                    tvLsStatus?.setTextColor(Color.parseColor("#ffffff"))
                    isVerify=true
                }

                override fun fail() {
                    // A failed slide only logs and leaves isVerify unchanged, so both buttons stay
                    // blocked.
                    Log.e("MEMBER_PHONE", "error")
                }

            })
        }
    }
}
