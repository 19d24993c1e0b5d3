/*
 * Shows the review status of an application for one of three applicant kinds, chosen by the "type"
 * intent extra. initView reads the type and the user name and password extras, wires the buttons,
 * and then requestList fetches the matching detail from modelLoader. requestList then switches
 * between the checking, agreed and rejected panels. The fetched bean is kept in a field so the
 * re-edit button can pass it to the matching apply screen; a tap before the fetch finishes passes
 * null. An approved supplier also sees the login link and the credentials passed in by the caller.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.AgentDetailBean
import com.nordeza.app.bean.ExpertDetailBean
import com.nordeza.app.bean.SupplierDetailBean
import com.nordeza.app.expansion.click
import com.nordeza.app.util.CopyStrUtils
import kotlinx.android.synthetic.main.activity_apply_result.*

/**
 * 入驻申请信息界面
 */
class ApplyResultActivity : BaseActivity() {
    // Only the field that matches type is filled by requestList; the other two stay null.
    private var expert:ExpertDetailBean?=null
    private var supplier:SupplierDetailBean?=null
    private var agent:AgentDetailBean?=null
    // Defaults to "expert", but initView overwrites it from the intent.
    private var type = "expert"
    // Shown in the supplier panel after approval and copied to the clipboard by tvCopyBtn.
    private var loginUrl = "https://portal.example/manage/login"
    // The user name and password come from the caller's intent and are only displayed, in the
    // approved supplier panel.
    private var userName = ""
    private var password = ""
    override fun getLayoutId() = R.layout.activity_apply_result

    override fun initView() {
        tvTitleBar.text = "审核状态"
        // Must be set before requestList runs, because both the fetch and the re-edit target
        // branch on type.
        type = intent.getStringExtra("type")
        userName = intent.getStringExtra("user_name")
        password = intent.getStringExtra("password")
        viewClick()
        requestList()
    }
    private fun viewClick(){
        ivTitleBarBtnBack.click {  finish() }
        // Opens the apply screen for the current type with the fetched bean as "data" so the form
        // can be refilled, then finishes this screen so going back does not show the old status.
        // Unknown types go to MyApplyActivity with no data.
        againEditTv.click {
            when(type){
                "expert"->{
                    startActivity(Intent(mContext,ExpertApplyActivity::class.java).apply {
                        putExtra("data",expert)
                    })
                    finish()
                }
                "supplier"->{
                    startActivity(Intent(mContext,SupplierApplyActivity::class.java).apply {
                        putExtra("data",supplier)
                    })
                    finish()
                }
                "agent"->{
                    startActivity(Intent(mContext,AgentApplyActivity::class.java).apply {
                        putExtra("data",agent)
                    })
                    finish()
                }
                else->{
                    startActivity(Intent(mContext,MyApplyActivity::class.java))
                    finish()
                }
            }
        }
        tvCopyBtn.click { CopyStrUtils.copyStr(loginUrl);ToastUtils.showShort("复制成功") }
        tvBtnOk.click {  finish() }
    }

    /**
     * 按申请类型请求审核详情
     */
    private fun requestList(){
        // The dialog is dismissed both at the end of the success block and in the failure
        // callback, so either outcome closes it.
        requestDialog.show()
        launch({
            when(type){
                "expert"->{
                    // A null result skips the whole let block, leaving the layout's default
                    // checking state.
                    expert = modelLoader.expertDetail()
                    expert?.let {
                        // addTime is in seconds; multiplying by 1000 gives the milliseconds that
                        // millis2String expects, so 90 becomes 90000. The submit and review labels
                        // both show addTime.
                        tvAmeeSubmitTime.text =  TimeUtils.millis2String(it.addTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                        tvAmeeReviewTime.text = TimeUtils.millis2String(it.addTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                        // Status 1 shows the agreed panel and 2 the rejected panel; any other
                        // value leaves the checking panel visible.
                        when(it.approvalStatus){
                            1->{
                                tvAmeeAgreeTime.text = TimeUtils.millis2String(it.sureTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                                llStatusChecking.visibility = View.GONE
                                llAgreeStatus.visibility = View.VISIBLE
                            }
                            2->{
                                // approvalTime may be null for a rejection, so the time row is
                                // hidden instead of formatted.
                                if (it.approvalTime==null){
                                    tvAmeeErrorTime.visibility = View.GONE
                                }else{
                                    tvAmeeErrorTime.text = TimeUtils.millis2String(it.approvalTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                                    tvAmeeErrorTime.visibility = View.VISIBLE
                                }
                                tvAmeeErrorInfo.text = it.reason
                                llStatusChecking.visibility = View.GONE
                                llStatusError.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                "supplier"->{
                    supplier = modelLoader.supplierDetail()
                    supplier?.let {
                        tvAmeeSubmitTime.text = TimeUtils.millis2String(it.addTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                        tvAmeeReviewTime.text = TimeUtils.millis2String(it.addTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                        when(it.approvalStatus){
                            1->{
                                tvAmeeAgreeTime.text = TimeUtils.millis2String(it.sureTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                                llStatusChecking.visibility = View.GONE
                                llAgreeStatus.visibility = View.VISIBLE
                                // Only the supplier branch reveals the account panel, filling it
                                // from loginUrl and the intent extras.
                                llSupplierInfo.visibility = View.VISIBLE
                                tvLoginLink.text = loginUrl
                                tvAccount.text = userName
                                tvPassword.text = password
                            }
                            2->{
                                if (it.approvalTime==null){
                                    tvAmeeErrorTime.visibility = View.GONE
                                }else{
                                    tvAmeeErrorTime.text = TimeUtils.millis2String(it.approvalTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                                    tvAmeeErrorTime.visibility = View.VISIBLE
                                }
                                tvAmeeErrorInfo.text = it.reason
                                llStatusChecking.visibility = View.GONE
                                llStatusError.visibility = View.VISIBLE
                            }

                        }
                    }
                }
                else->{
                    // Reached for "agent" and for any other type value, unlike the re-edit button,
                    // which sends unknown types to MyApplyActivity.
                    agent = modelLoader.agentDetail()
                    agent?.let {
                        tvAmeeSubmitTime.text = TimeUtils.millis2String(it.addTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                        tvAmeeReviewTime.text = TimeUtils.millis2String(it.addTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                        when(it.approvalStatus){
                            1->{
                                tvAmeeAgreeTime.text = TimeUtils.millis2String(it.sureTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                                llStatusChecking.visibility = View.GONE
                                llAgreeStatus.visibility = View.VISIBLE
                            }
                            2->{
                                if (it.approvalTime==null){
                                    tvAmeeErrorTime.visibility = View.GONE
                                }else{
                                    tvAmeeErrorTime.text = TimeUtils.millis2String(it.approvalTime!! * 1000, "yyyy-MM-dd HH:mm:ss")
                                    tvAmeeErrorTime.visibility = View.VISIBLE
                                }
                                tvAmeeErrorInfo.text = it.reason
                                llStatusChecking.visibility = View.GONE
                                llStatusError.visibility = View.VISIBLE
                            }

                        }
                    }
                }
            }


            requestDialog.dismiss()
        },{
            // On failure the message carried by the failure object is shown and the dialog closed;
            // the panels keep whatever state they already had.
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }
}
