/*
 * Runs a phone-number login screen where the user passes a slider check, requests an SMS code,
 * then submits the number and code with the agreement box ticked. The slider listener sets
 * isVerify, and both the code button and the login button check it before any network call.
 * Requests go through the inherited launch helper, which takes a block lambda and an error lambda,
 * and requestDialog is dismissed on either path. When a token comes back, the activity stores the
 * token and member profile through SPUtils and closes. A separate button fetches a service phone
 * number and offers to dial it.
 */
package com.nordeza.app.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.ConfirmDialog
import com.nordeza.app.widget.SlidingView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity(){

    /**
     * Set to true only by the slider's success callback and never reset here, so one successful
     * drag unlocks both code requests and login for the rest of this screen's life.
     */
    internal var isVerify = false

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        viewClick()
        initSv()
    }

    private fun initSv() {
        val svLogin = findViewById<SlidingView>(R.id.svLogin)
        svLogin.setOnVerifyListener(object :SlidingView.OnVerifyListener{
            // The status view may be null, hence the safe calls; the flag is set either way.
            override fun success(mTvLSStatus: TextView?) {
                isVerify = true
                mTvLSStatus?.text ="验证成功"
                mTvLSStatus?.setTextColor(Color.parseColor("#ffffff"))

            }

            override fun fail() {

            }

        })

    }

    private fun viewClick() {
        findViewById<TextView>(R.id.ivLoginBtnClose).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.ivContact).setOnClickListener {
            // If the result exists but its phone field is null, a fixed number is shown instead;
            // if the whole result is null, no dialog appears.
            launch(block = {
                val phone = modelLoader.getPhone()
                if(phone!=null){
                    if(phone.phone!=null){
                        showTelModal(phone.phone!!)
                    } else {
                        showTelModal("021-00000000")
                    }
                }
                requestDialog.dismiss()
            }, error = {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
        }
        findViewById<TextView>(R.id.tvLoginBtnEnter).setOnClickListener{
            // Checks run in this order: phone empty, phone format, slider, code empty, agreement.
            // The first failure shows a toast and returns, so each tap shows at most one message.
            var map = mutableMapOf<String,String>()
            val phone = findViewById<EditText>(R.id.etLoginPhoneV).text.toString().trim()
            val code = findViewById<EditText>(R.id.etLoginCodeV).text.toString().trim()
            if(phone.isEmpty()){
                ToastUtils.showShort("手机号码不能为空")
                return@setOnClickListener
            }
            if(!RegexUtils.isMobileSimple(phone)){
                ToastUtils.showShort("手机号码格式不正确")
                return@setOnClickListener
            }

            if(!isVerify) {
                ToastUtils.showShort("请按住滑块，拖动到最右边")
                return@setOnClickListener
            }
            if(code.isEmpty()){
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }

            if(!findViewById<CheckBox>(R.id.cbAgreement).isChecked){
                ToastUtils.showShort("请认真阅读并同意《用户协议》和《隐私政策》")
                return@setOnClickListener
            }

            // Four string fields form the login body, and source and invite_code are constant
            // here.
            map["phone"] = phone
            map["code"] = code
            map["source"] = "1"
            map["invite_code"] = ""

            requestDialog.show()
            launch(block = {
                val token = modelLoader.login(map)
                if(token==null){
                    ToastUtils.showShort("登录成功")
                    requestDialog.dismiss()
                    finish()
                    return@launch
                }
                SPUtils.getInstance().putValue("TOKEN",token)
                SPUtils.getInstance().putValue("USER_NAME",phone)
                val memberIndex = modelLoader.memberIndex()
                if(memberIndex!=null){
                    // The header is saved only when it is non-empty, so a blank header leaves any
                    // earlier stored value untouched; realName below follows the same rule for
                    // null.
                    if(memberIndex.header!=null && memberIndex.header.length>0) {
                        SPUtils.getInstance().putValue("MY_HEADER", memberIndex.header)
                    }
                    // These three fields are asserted non-null, so a missing one throws inside the
                    // coroutine after the token and user name have already been saved.
                    SPUtils.getInstance().putValue("USER_ID",memberIndex.id!!)
                    SPUtils.getInstance().putValue("SHARE_CODE",memberIndex.inviteCode!!)
                    SPUtils.getInstance().putValue("NICK_NAME",memberIndex.nickname!!)
                    if(memberIndex.realName!=null){
                        SPUtils.getInstance().putValue("REAL_NAME", memberIndex.realName)
                    }
                }

                ToastUtils.showShort("登录成功")
                requestDialog.dismiss()
                finish()
            }, error = {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
        }
        // Repeats the phone and slider checks of login but not the code or agreement checks, since
        // no code exists yet.
        findViewById<TextView>(R.id.tvLoginBtnCode).setOnClickListener{
            val phone = findViewById<EditText>(R.id.etLoginPhoneV).text.toString().trim()
            if(phone.isEmpty()){
                ToastUtils.showShort("手机号码不能为空")
                return@setOnClickListener
            }
            if(!RegexUtils.isMobileSimple(phone)){
                ToastUtils.showShort("手机号码格式不正确")
                return@setOnClickListener
            }
            if(!isVerify) {
                ToastUtils.showShort("请按住滑块，拖动到最右边")
                return@setOnClickListener
            }

            var map = mutableMapOf<String,String>("phone" to phone,"type" to "1")
            requestDialog.show()
            launch(block = {
                modelLoader.getCaptcha(map)
                ToastUtils.showShort("发送成功")
                requestDialog.dismiss()
                // 60-second countdown before the code can be requested again
                presenterScope.launch {
                    var time = 60
                    findViewById<TextView>(R.id.tvLoginBtnCode).setBackgroundResource(R.drawable.shape_f0f0f0_5dp)
                    // Disabling the button blocks repeat sends while counting, and the label
                    // starts at 60s.
                    findViewById<TextView>(R.id.tvLoginBtnCode).isEnabled = false
                    findViewById<TextView>(R.id.tvLoginBtnCode).text ="${time}s"
                    findViewById<TextView>(R.id.tvLoginBtnCode).setTextColor(resources.getColor(R.color.color383838, null))
                    // Each pass waits one second and then decrements, so the label runs from 59s
                    // down to 0s over about 60 seconds before the button is restored.
                    while (time>0){
                        delay(1000)
                        time--
                        findViewById<TextView>(R.id.tvLoginBtnCode).text ="${time}s"
                    }
                    // Restores the background, enabled state, label and text color, undoing each
                    // change made before the loop.
                    findViewById<TextView>(R.id.tvLoginBtnCode).setBackgroundResource(R.drawable.shape_ffa032_5dp)
                    findViewById<TextView>(R.id.tvLoginBtnCode).isEnabled = true
                    findViewById<TextView>(R.id.tvLoginBtnCode).text ="重新发送"
                    findViewById<TextView>(R.id.tvLoginBtnCode).setTextColor(resources.getColor(R.color.white, null))
                }
            }, error = {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
        }
        // Both protocol links open ProtocolActivity and differ only by the code extra they pass.
        findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener{
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "userAgreement")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener{
            val intent = Intent(mContext, ProtocolActivity::class.java)
            intent.putExtra("code", "protocolAgreement")
            startActivity(intent)
        }
    }

    /**
     * Builds a confirm dialog that shows the given number; only the confirm button gets a listener
     * here.
     */
    internal fun showTelModal(phone:String) {

        ConfirmDialog.Builder(mContext)
            .setTitle("联系管理员")
            .setContent("请拨打客服电话进行咨询")
            .setMsg(phone)
            .setConfirmText("立即拨打")
            .setCancelText("取消")
            .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user, so no call permission is needed.
                    val intent =  Intent( Intent.ACTION_DIAL )
                    // The number is appended as-is to a tel: URI without any encoding.
                    val data = Uri.parse("tel:"+phone)

                    intent.data = data

                    startActivity(intent)

                }
            }).create().show()

    }



}
