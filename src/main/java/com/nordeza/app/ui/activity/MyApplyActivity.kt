/*
 * Shows a join screen with three role buttons (supplier, agent, expert) and an optional banner ad
 * above them. Each onStart re-reads the stored token and calls requestList. requestList fills
 * bannerData from the first banner, then rebuilds the supplier, agent and expert fields and their
 * status badges from the join-status reply. The click handlers set in initView read those fields
 * and the token. With no record, a button leads to login or to the role's apply form; with a
 * record, it opens ApplyResultActivity. The banner click reads bannerData and, for types 3 and 4,
 * loads the detail first to pick between a web page and AdvUtils.advIntent.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.BannerBean
import com.nordeza.app.bean.JoinStatusBean
import com.nordeza.app.expansion.onClick
import com.nordeza.app.util.AdvUtils
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.SPUtils

class MyApplyActivity : BaseActivity() {
    /**
     * Stored login token, empty when logged out. The three role buttons branch on it, so it is
     * read here in initView and read again in every onStart.
     */
    private var token: String = ""
    private var roleId: String = ""
    /**
     * First entry of the class_id 3 banner list. It stays null while that list is empty or not yet
     * loaded; a banner click then builds the id "null", because toString on a null receiver gives
     * that text.
     */
    var bannerData: BannerBean? = null
    /**
     * Join records for role ids 1, 2 and 3, set by requestList. Null means no record came back for
     * that role, or no token is stored, and the buttons treat null as not yet applied.
     */
    private var supplier: JoinStatusBean? = null
    private var agent: JoinStatusBean? = null
    private var expert: JoinStatusBean? = null

    override fun initView() {
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).onClick {
            finish()
        }

        findViewById<TextView>(R.id.tvTitleBar).text = "我要入驻"

        if (intent.hasExtra("roleId")) {
            roleId = intent.getStringExtra("roleId")!!
        }
        findViewById<LinearLayout>(R.id.cvAboutUs).onClick {
            startActivity(Intent(mContext, AboutUsActivity::class.java))
        }
        // The banner's url field doubles as the id of the course or news item. For example, url
        // "57" is sent as id "57", and toInt() later passes 57 to AdvUtils.toUrl. Types other than
        // 3 and 4 skip the request and go straight to AdvUtils.advIntent.
        findViewById<ImageView>(R.id.ivAd).onClick {
            val data = mutableMapOf<String, String>().apply {
                this["id"] = bannerData?.url.toString()
            }
            when (bannerData?.type) {
                3 -> {
                    // The background dialog is dismissed in both the success and the failure
                    // lambda. A null detail reply skips the run block and only dismisses it.
                    requestDialogBg.show()
                    launch({
                        modelLoader.courseDetails(data)?.run {
                            // isH5 == 1 opens the detail url as a web page tagged "course".
                            // bannerData's title, img and url are asserted non-null for that call.
                            if (isH5 == 1) {
                                AdvUtils.toUrl(mContext, url!!, "course", bannerData?.title!!, bannerData?.img!!, bannerData?.url!!.toInt())
                            } else {
                                AdvUtils.advIntent(mContext, bannerData)
                            }
                        }
                        requestDialogBg.dismiss()
                    }, {
                        requestDialogBg.dismiss()
                    })
                }
                4 -> {
                    requestDialogBg.show()
                    launch({
                        // Same flow as type 3, using newsDetails and the "news" tag instead.
                        modelLoader.newsDetails(data)?.run {
                            if (isH5 == 1) {
                                AdvUtils.toUrl(mContext, url!!, "news", bannerData?.title!!, bannerData?.img!!, bannerData?.url!!.toInt())
                            } else {
                                AdvUtils.advIntent(mContext, bannerData)
                            }
                        }
                        requestDialogBg.dismiss()
                    }, {
                        requestDialogBg.dismiss()
                    })
                }
                else -> {
                    AdvUtils.advIntent(mContext, bannerData)
                }
            }
        }
        token = SPUtils.getInstance().getValue("TOKEN", "") as String //当前token
        // All three buttons follow one rule. With no join record, an empty token opens
        // LoginActivity with request code 2, and otherwise the role's apply form opens. With a
        // record, ApplyResultActivity shows the outcome under a type key.
        findViewById<LinearLayout>(R.id.ivBtnExpert).setOnClickListener {
            if (expert == null) {
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    startActivity(Intent(mContext, ExpertApplyActivity::class.java))
                }
            } else {
                // Only status 0 together with approvalStatus 1 is stopped with a toast. The badge
                // in requestList shows 已注销 for any status other than 1. So status 2 with
                // approvalStatus 1 shows that badge but still opens ApplyResultActivity.
                if (expert!!.status == 0 && expert!!.approvalStatus == 1) {
                    ToastUtils.showShort("您的应急专家身份已由平台注销")
                    return@setOnClickListener
                }

                // Expert results carry empty user_name and password extras; only the supplier
                // branch fills them.
                Intent(mContext, ApplyResultActivity::class.java).apply {
                    putExtra("type", "expert")
                    putExtra("user_name", "")
                    putExtra("password", "")
                    startActivity(this)
                }
            }
        }
        findViewById<LinearLayout>(R.id.ivBtnSupplier).setOnClickListener {
            if (supplier == null) {
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    startActivity(Intent(mContext, SupplierApplyActivity::class.java))
                }
            } else {
                if (supplier!!.status == 0 && supplier!!.approvalStatus == 1) {
                    ToastUtils.showShort("您的供应商身份已由平台注销")
                    return@setOnClickListener
                }
                Intent(mContext, ApplyResultActivity::class.java).apply {
                    putExtra("type", "supplier")
                    // A null or empty userName or password is sent as an empty string, so
                    // ApplyResultActivity receives a non-null String under both keys.
                    putExtra("user_name", if (supplier!!.userName.isNullOrEmpty()) "" else supplier!!.userName)
                    putExtra("password", if (supplier!!.password.isNullOrEmpty()) "" else supplier!!.password)
                    startActivity(this)
                }

            }
        }
        findViewById<LinearLayout>(R.id.ivBtnAgent).setOnClickListener {
            if (agent == null) {
                if (token.isEmpty()) {
                    startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
                } else {
                    startActivity(Intent(mContext, AgentApplyActivity::class.java))
                }
            } else {
                // Same check as the expert and supplier buttons, keyed on the agent record.
                if (agent!!.status == 0 && agent!!.approvalStatus == 1) {
                    ToastUtils.showShort("您的代理商身份已由平台注销")
                    return@setOnClickListener
                }
                Intent(mContext, ApplyResultActivity::class.java).apply {
                    putExtra("type", "agent")
                    putExtra("user_name", "")
                    putExtra("password", "")
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Runs each time the screen comes back into view, for example after LoginActivity or an apply
     * form closes. The token, banner and badges then reflect any change made there.
     */
    override fun onStart() {
        super.onStart()
        token = SPUtils.getInstance().getValue("TOKEN", "") as String //当前token
        requestList()
    }

    /**
     * Runs the banner request and then the join-status request one after the other inside one
     * launch, behind one loading dialog. Each screen refresh rebuilds all state from these two
     * replies.
     */
    private fun requestList() {
        requestDialog.show()
        launch({
            modelLoader.run {
                mutableMapOf<String, String>().apply {
                    // A null banner reply skips the let block and leaves ivAd and bannerData as
                    // they were. An empty list hides ivAd but keeps the previous bannerData.
                    this["class_id"] = "3"
                }.let { data ->
                    getBanner(data)?.let { ad ->
                        if (ad.isNotEmpty()) {
                            findViewById<ImageView>(R.id.ivAd).visibility = View.VISIBLE
                            // Only the first banner is used; a list of three shows ad[0] and
                            // ignores the other two.
                            bannerData = ad[0]
                            GlideUtils.loadImage(mContext, bannerData!!.img, findViewById(R.id.ivAd))
                        } else {
                            findViewById<ImageView>(R.id.ivAd).visibility = View.GONE
                        }
                    }
                }
                mutableMapOf<String, String>().apply {
                    this["is_all"] = "1"
                }.let {
                    // What an earlier load set is dropped first, so a role the server no longer
                    // lists, or any role once logged out, leaves no object and no badge behind.
                    supplier = null
                    agent = null
                    expert = null
                    findViewById<TextView>(R.id.tvSupplierStatus).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAgentStatus).visibility = View.GONE
                    findViewById<TextView>(R.id.tvExpertStatus).visibility = View.GONE
                    // Join status is only fetched with a stored token.
                    if ((SPUtils.getInstance().getValue("TOKEN", "") as String).isNotEmpty()) {
                        // Role ids map 1 to supplier, 2 to agent and 3 to expert, and other ids
                        // are skipped. A repeated id lets the later entry overwrite both the field
                        // and the badge. A null reply leaves all three roles cleared.
                        joinStatus(it)?.let { statusList ->
                            statusList.forEach { result ->
                                when (result.roleId) {
                                    1 -> {
                                        supplier = result
                                        findViewById<TextView>(R.id.tvSupplierStatus).visibility = View.VISIBLE
                                        // With status 1, approvalStatus 0, 1 and 2 give 审核中, 已通过
                                        // and 未通过 on approval_status_0, _1 and _2. With any other
                                        // status, approvalStatus 1 gives 已注销 on approval_status_3
                                        // instead, while 0 and 2 stay the same. A value outside 0
                                        // to 2 leaves the badge visible with whatever text and
                                        // background it already had.
                                        if (result.status != 1) {
                                            when (result.approvalStatus!!) {
                                                1 -> {
                                                    findViewById<TextView>(R.id.tvSupplierStatus).text = "已注销"
                                                    findViewById<TextView>(R.id.tvSupplierStatus).setBackgroundResource(R.drawable.approval_status_3)
                                                }
                                                0 -> {
                                                    findViewById<TextView>(R.id.tvSupplierStatus).text = "审核中"
                                                    findViewById<TextView>(R.id.tvSupplierStatus).setBackgroundResource(R.drawable.approval_status_0)
                                                }
                                                2 -> {
                                                    findViewById<TextView>(R.id.tvSupplierStatus).text = "未通过"
                                                    findViewById<TextView>(R.id.tvSupplierStatus).setBackgroundResource(R.drawable.approval_status_2)
                                                }
                                            }
                                        } else {
                                            when (result.approvalStatus) {
                                                0 -> {
                                                    findViewById<TextView>(R.id.tvSupplierStatus).text = "审核中"
                                                    findViewById<TextView>(R.id.tvSupplierStatus).setBackgroundResource(R.drawable.approval_status_0)
                                                }
                                                1 -> {
                                                    findViewById<TextView>(R.id.tvSupplierStatus).text = "已通过"
                                                    findViewById<TextView>(R.id.tvSupplierStatus).setBackgroundResource(R.drawable.approval_status_1)
                                                }
                                                2 -> {
                                                    findViewById<TextView>(R.id.tvSupplierStatus).text = "未通过"
                                                    findViewById<TextView>(R.id.tvSupplierStatus).setBackgroundResource(R.drawable.approval_status_2)
                                                }
                                            }
                                        }
                                    }
                                    2 -> {
                                        agent = result
                                        findViewById<TextView>(R.id.tvAgentStatus).visibility = View.VISIBLE
                                        // Same badge table as the supplier branch, applied to
                                        // tvAgentStatus.
                                        if (result.status != 1) {
                                            when (result.approvalStatus!!) {
                                                1 -> {
                                                    findViewById<TextView>(R.id.tvAgentStatus).text = "已注销"
                                                    findViewById<TextView>(R.id.tvAgentStatus).setBackgroundResource(R.drawable.approval_status_3)
                                                }
                                                0 -> {
                                                    findViewById<TextView>(R.id.tvAgentStatus).text = "审核中"
                                                    findViewById<TextView>(R.id.tvAgentStatus).setBackgroundResource(R.drawable.approval_status_0)
                                                }
                                                2 -> {
                                                    findViewById<TextView>(R.id.tvAgentStatus).text = "未通过"
                                                    findViewById<TextView>(R.id.tvAgentStatus).setBackgroundResource(R.drawable.approval_status_2)
                                                }
                                            }
                                        } else {
                                            when (result.approvalStatus) {
                                                0 -> {
                                                    findViewById<TextView>(R.id.tvAgentStatus).text = "审核中"
                                                    findViewById<TextView>(R.id.tvAgentStatus).setBackgroundResource(R.drawable.approval_status_0)
                                                }
                                                1 -> {
                                                    findViewById<TextView>(R.id.tvAgentStatus).text = "已通过"
                                                    findViewById<TextView>(R.id.tvAgentStatus).setBackgroundResource(R.drawable.approval_status_1)
                                                }
                                                2 -> {
                                                    findViewById<TextView>(R.id.tvAgentStatus).text = "未通过"
                                                    findViewById<TextView>(R.id.tvAgentStatus).setBackgroundResource(R.drawable.approval_status_2)
                                                }
                                            }
                                        }
                                    }
                                    3 -> {
                                        expert = result
                                        findViewById<TextView>(R.id.tvExpertStatus).visibility = View.VISIBLE
                                        // Same badge table again, applied to tvExpertStatus.
                                        if (result.status != 1) {
                                            when (result.approvalStatus!!) {
                                                1 -> {
                                                    findViewById<TextView>(R.id.tvExpertStatus).text = "已注销"
                                                    findViewById<TextView>(R.id.tvExpertStatus).setBackgroundResource(R.drawable.approval_status_3)
                                                }
                                                0 -> {
                                                    findViewById<TextView>(R.id.tvExpertStatus).text = "审核中"
                                                    findViewById<TextView>(R.id.tvExpertStatus).setBackgroundResource(R.drawable.approval_status_0)
                                                }
                                                2 -> {
                                                    findViewById<TextView>(R.id.tvExpertStatus).text = "未通过"
                                                    findViewById<TextView>(R.id.tvExpertStatus).setBackgroundResource(R.drawable.approval_status_2)
                                                }
                                            }
                                        } else {
                                            when (result.approvalStatus) {
                                                0 -> {
                                                    findViewById<TextView>(R.id.tvExpertStatus).text = "审核中"
                                                    findViewById<TextView>(R.id.tvExpertStatus).setBackgroundResource(R.drawable.approval_status_0)
                                                }
                                                1 -> {
                                                    findViewById<TextView>(R.id.tvExpertStatus).text = "已通过"
                                                    findViewById<TextView>(R.id.tvExpertStatus).setBackgroundResource(R.drawable.approval_status_1)
                                                }
                                                2 -> {
                                                    findViewById<TextView>(R.id.tvExpertStatus).text = "未通过"
                                                    findViewById<TextView>(R.id.tvExpertStatus).setBackgroundResource(R.drawable.approval_status_2)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Closes the loading dialog once both requests have been handled; the second lambda
            // closes it on failure.
            requestDialog.dismiss()
        }, {
            // If getBanner throws, the role fields and badges are left as they were. If joinStatus
            // throws, they were already cleared above, so the buttons then act as if no role was
            // applied.
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    /**
     * Layout holding every view looked up above, including ivAd, the three role buttons and their
     * status badges.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_my_apply
    }

}
