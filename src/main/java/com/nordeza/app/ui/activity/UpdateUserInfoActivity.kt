/*
 * Lets the user submit a new nickname: the old one shows as a hint, the trimmed input is checked
 * on submit, then sent via memberSaveInformation inside launch under a loading dialog; on success
 * it is cached under NICK_NAME and the screen closes, on failure the error message shows and the
 * screen stays open.
 */
package com.nordeza.app.ui.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.util.SPUtils

//修改用户昵称
class UpdateUserInfoActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_update_user_info

    override fun initView() {
        findViewById<TextView>(R.id.tvTitleBar).text = "昵称修改"
        val nickname = intent.getStringExtra("nickname")
        // Without the extra, string interpolation makes the hint read "原昵称 null".
        findViewById<EditText>(R.id.etAuiNickname).hint = "原昵称 $nickname"
        viewClick()
    }

    private fun viewClick() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener { finish() }

        //提交昵称
        findViewById<TextView>(R.id.tvAuiBtnEnter).setOnClickListener {
            val nickname = findViewById<EditText>(R.id.etAuiNickname).text.toString().trim()
            if (nickname.isEmpty()) {
                ToastUtils.showShort("请输入内容后再提交")
                return@setOnClickListener
            } else if (nickname.length > 8) {
                ToastUtils.showShort("昵称最多8个字符")
                return@setOnClickListener
            }
            val map = mutableMapOf<String, String>()
            map["nickname"] = nickname
            requestDialogBg.show()
            launch({
                modelLoader.memberSaveInformation(map)
                // Runs only after memberSaveInformation returns without throwing.
                SPUtils.getInstance().putValue("NICK_NAME", nickname)
                ToastUtils.showShort("提交成功，审核中…")
                requestDialogBg.dismiss()
                finish()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialogBg.dismiss()
            })
        }
    }

}
