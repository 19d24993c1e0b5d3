/*
 * Submits a company tax code for binding to the account. The button trims the input and rejects a
 * blank value with a prompt. Otherwise it sends the code as "tax_code" through
 * modelLoader.bandLicense while requestDialog is shown. The dialog is dismissed on both success
 * and failure.
 */
package com.nordeza.app.ui.activity

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.expansion.onClick
import kotlinx.android.synthetic.main.activity_company_bind.*

class CompanyBindActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_company_bind


    override fun initView() {
        tvTitleBar.text = "绑定企业"
        viewClick()
    }

    private fun viewClick() {
        ivTitleBarBtnBack.onClick {
            finish()
        }

        tvBtn.onClick {
            // Trimming before the blank check means input made only of spaces is treated as empty.
            val taxCode = companyEdit.text.trim().toString()
            if (!taxCode.isBlank()) {
                val params = mutableMapOf<String, String>("tax_code" to taxCode)
                requestDialog.show()
                launch({
                    modelLoader.bandLicense(params)
                    // On success the user is told the binding awaits approval, and the screen
                    // closes.
                    ToastUtils.showShort("已经提交，请等待管理员审核")
                    requestDialog.dismiss()
                    finish()
                }, {
                    // On failure the error's msg is shown and the screen stays open, so the code
                    // can be corrected and sent again.
                    ToastUtils.showShort(it.msg)
                    requestDialog.dismiss()
                })
            } else {
                ToastUtils.showShort("请填写企业统一社会信用代码")
            }
        }
    }
}
