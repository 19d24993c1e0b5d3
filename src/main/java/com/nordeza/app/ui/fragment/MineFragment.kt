/*
 * Shows the member profile screen. A non-empty stored TOKEN means the user is logged in; otherwise
 * the host MainActivity is switched to bottom tab 0. When logged in, member data is loaded through
 * modelLoader and written into the views. The login check and reload run from lazyLoad, from
 * onHiddenChanged when the fragment is shown, and from onResume when it is not hidden, so data is
 * fetched again whenever the tab becomes visible. requestInfo keeps the fetched bean in dataBean,
 * which the click handlers read later, and copies some values into SPUtils.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.MemberIndexBean
import com.nordeza.app.ui.activity.AboutUsActivity
import com.nordeza.app.ui.activity.CompanyBindActivity
import com.nordeza.app.ui.activity.IntegralListActivity
import com.nordeza.app.ui.activity.MainActivity
import com.nordeza.app.ui.activity.MyAnswerActivity
import com.nordeza.app.ui.activity.MyApplyActivity
import com.nordeza.app.ui.activity.MyCollectionActivity
import com.nordeza.app.ui.activity.MyCommentActivity
import com.nordeza.app.ui.activity.MyHistoryActivity
import com.nordeza.app.ui.activity.MyMessageActivity
import com.nordeza.app.ui.activity.MyPublishActivity
import com.nordeza.app.ui.activity.MyShareActivity
import com.nordeza.app.ui.activity.SettingActivity
import com.nordeza.app.util.GlideUtils
import com.nordeza.app.util.SPUtils
import kotlinx.android.synthetic.main.fragment_mine.*

/**
 *  我的
 */
class MineFragment : BaseFragment() {

    // Last fetched member data. It stays null until the first request succeeds, so the click
    // handlers must use safe calls on it.
    private var dataBean: MemberIndexBean? = null
    // Set in requestInfo: true when bandCompany is non-empty. It picks which company icons are
    // shown.
    private var isBind = false

    private var isLogin = false  //是否登录

    override fun lazyLoad() {
        // Logged in means the stored TOKEN, read with default "" and turned into text, is
        // non-empty.
        isLogin = "${SPUtils.getInstance().getValue("TOKEN", "")}".isNotEmpty()
        // The fragment must be hosted by MainActivity, because the cast here fails for any other
        // activity.
        if (!isLogin) {
            (activity as MainActivity).selectBottomNavigationViewEx(0)
        } else {
            requestInfo()
        }
    }

    //Fragment显示或隐藏时回调
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change to visible is handled; hiding the fragment does nothing beyond the super
        // call.
        if (!hidden) {//当前Fragment显示出来了
            isLogin = "${SPUtils.getInstance().getValue("TOKEN", "")}".isNotEmpty()
            if (!isLogin) {
                (activity as MainActivity).selectBottomNavigationViewEx(0)
            } else {
                requestInfo()
            }
        }
    }

    override fun initView() {
        isLogin = "${SPUtils.getInstance().getValue("TOKEN", "")}".isNotEmpty()
        viewClick()
        initSrl()
    }

    private fun initSrl() {
        // Pull-to-refresh and load-more are both disabled, so this listener does not fire from
        // gestures. requestInfo still calls finishRefresh on both paths.
        srlMine.setOnRefreshListener { requestInfo() }
        srlMine.setEnableRefresh(false)
        srlMine.setEnableLoadMore(false)
    }


    private fun viewClick() {
        //邀请赚钱
        tvMineBtnInvite.setOnClickListener {
            startActivity(Intent(context, MyShareActivity::class.java))
        }
        ivMineBtnSetting.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        ivMineHeaderImg.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        //绑定企业
        tvMyCompanyBtn.setOnClickListener {
            // roleId is text, and each role is checked as a substring. For example, "2,3" contains
            // "2", so a toast is shown and the bind screen is not opened. "3", an empty roleId or
            // a null roleId all open CompanyBindActivity.
            if (dataBean?.roleId != null && dataBean?.roleId!!.isNotEmpty()) {
                if (dataBean?.roleId!!.contains("1")) {
                    ToastUtils.showShort("您已经绑定过企业信息")
                    return@setOnClickListener
                } else if (dataBean?.roleId!!.contains("2")) {
                    ToastUtils.showShort("您已经绑定过企业信息")
                    return@setOnClickListener
                }
            }
            startActivity(Intent(context, CompanyBindActivity::class.java))
        }
        //我的积分
        llMineBtnIntegral.setOnClickListener {
            val intent = Intent(context, IntegralListActivity::class.java)
            // Passes the points value as "total". It is null if member data has not loaded yet.
            intent.putExtra("total", dataBean?.code)
            startActivity(intent)
        }

        //我的收藏
        llFavBtn.setOnClickListener {
            startActivity(Intent(context, MyCollectionActivity::class.java))
        }
        //浏览记录
        llHistoryBtn.setOnClickListener {
            startActivity(Intent(context, MyHistoryActivity::class.java))
        }
        //我的发布
        llMyPublishBtn.setOnClickListener {
            startActivity(Intent(context, MyPublishActivity::class.java))
        }

        //我的回答
        llQaBtn.setOnClickListener {
            startActivity(Intent(context, MyAnswerActivity::class.java))
        }

        //我的评论
        llCommentsBtn.setOnClickListener {
            startActivity(Intent(context, MyCommentActivity::class.java))
        }

        //我来入驻
        llEnterBtn.setOnClickListener {
            val intent = Intent(activity, MyApplyActivity::class.java)
            // Sends roleId, or "" when it is absent, so the extra is always a string.
            intent.putExtra("roleId", if (dataBean?.roleId!=null) {
                dataBean?.roleId
            }else {
                ""
            })
            startActivity(intent)
        }

        //消息中心
        llMsgBtn.setOnClickListener {
            startActivity(Intent(activity, MyMessageActivity::class.java))
        }

        //关于我们
        llTelBtn.setOnClickListener{
            startActivity(Intent(activity, AboutUsActivity::class.java))
        }
    }

    /**
     * 界面恢复且可见时刷新用户信息
     */
    override fun onResume() {
        super.onResume()
        // onResume also fires for a hidden fragment, so the check and reload run only while this
        // tab is visible.
        if (!isHidden) {//当前Fragment显示出来了
            isLogin = "${SPUtils.getInstance().getValue("TOKEN", "")}".isNotEmpty()
            if (!isLogin) {
                (activity as MainActivity).selectBottomNavigationViewEx(0)
            } else {
                requestInfo()
            }
        }
    }

    /**
     * 请求信息
     */
    private fun requestInfo() {
        // The dialog is dismissed in both the success block and the error block below.
        requestDialog.show()
        // The first block runs the requests one after another and updates the views. The second
        // block shows the error's msg and ends the refresh as failed.
        launch({
            dataBean = modelLoader.memberIndex()
            dataBean?.let {
                // The header image is stored and loaded only when it is non-empty; otherwise the
                // previous image stays.
                if (!it.header.isNullOrEmpty()) {
                    SPUtils.getInstance().putValue("MY_HEADER", it.header)
                    GlideUtils.loadImage(activity!!, it.header, ivMineHeaderImg)
                }
                tvMineName.text = it.nickname ?: ""
                // Each role badge shows when roleId contains its digit, and the level icon shows
                // only when roleId is null or empty. Because the match is by substring, roleId
                // "13" shows ivRole1 and ivRole3 and hides ivRole2.
                if (it.roleId?.isNotEmpty() == true) {
                    if (it.roleId.contains("1")) {
                        ivRole1.visibility = View.VISIBLE
                    } else {
                        ivRole1.visibility = View.GONE
                    }
                    if (it.roleId.contains("2")) {
                        ivRole2.visibility = View.VISIBLE
                    } else {
                        ivRole2.visibility = View.GONE
                    }
                    if (it.roleId.contains("3")) {
                        ivRole3.visibility = View.VISIBLE
                    } else {
                        ivRole3.visibility = View.GONE
                    }
                    ivMineLevel.visibility = View.GONE
                } else {
                    ivRole1.visibility = View.GONE
                    ivRole2.visibility = View.GONE
                    ivRole3.visibility = View.GONE
                    ivMineLevel.visibility = View.VISIBLE
                }

                // The button shows the company name when bandCompany is non-empty, or a prompt to
                // bind otherwise.
                if (it.bandCompany != null && it.bandCompany.isNotEmpty()) {
                    tvMyCompanyBtn.text = it.bandCompany
                    isBind = true
                } else {
                    tvMyCompanyBtn.text = "请绑定您所在的企业"
                    isBind = false
                }
                if (isBind && it.bandTaxCode != null && it.bandTaxCode.isNotEmpty()) {
                    isBind = true
                }
                if (!isBind) {
                    if (it.roleId != null && (it.roleId.contains("1") || it.roleId.contains("2"))) {
                    }
                }
                // When bound, only the check icon shows; when unbound, both arrow icons show and
                // the check icon is hidden.
                if (!isBind) {
                    ivMyCompanyLeft.visibility = View.VISIBLE
                    ivMyCompanyLeftCheck.visibility = View.GONE
                    ivMyCompanyRight.visibility = View.VISIBLE
                } else {
                    ivMyCompanyLeftCheck.visibility = View.VISIBLE
                    ivMyCompanyLeft.visibility = View.GONE
                    ivMyCompanyRight.visibility = View.GONE
                }
                //积分
                tvMineIntegral.text = "${it.code}"


                tvFavNumber.text = "我的收藏：" + it.collectNum
                tvHistoryNumber.text = "浏览记录：" + it.viewNum

                // A null count counts as 0. newAnswer drives the publish badge, newAdoption drives
                // the answer badge and newComment drives the comment badge.
                if ((it.newAnswer ?: 0) > 0) {
                    viewPublishRed.visibility = View.VISIBLE
                    tvPublishBadget.text = "有新的回答"
                } else {
                    viewPublishRed.visibility = View.GONE
                    tvPublishBadget.text = ""
                }
                if ((it.newAdoption ?: 0) > 0) {
                    viewQaRed.visibility = View.VISIBLE
                    tvQaBadget.text = "有新的评论"
                } else {
                    viewQaRed.visibility = View.GONE
                    tvQaBadget.text = ""
                }
                if ((it.newComment ?: 0) > 0) {
                    viewCommentsRed.visibility = View.VISIBLE
                    tvCommentsBadget.text = "有新的回复"
                } else {
                    viewCommentsRed.visibility = View.GONE
                    tvCommentsBadget.text = ""
                }
                //用户id、邀请码、昵称
                SPUtils.getInstance().putValue("USER_ID", it.id!!)
                // USER_ID above and SHARE_CODE here use !!, so the response must contain both id
                // and inviteCode.
                SPUtils.getInstance().putValue("SHARE_CODE", it.inviteCode!!)
                SPUtils.getInstance().putValue("NICK_NAME", it.nickname ?: "")
                // REAL_NAME is written only when present, so an earlier stored value is kept when
                // it is missing.
                if (it.realName != null) {
                    SPUtils.getInstance().putValue("REAL_NAME", it.realName)
                }
            }

            // The three counts are fetched after the member data. Each label changes only when its
            // count is non-null.
            val questionCount = modelLoader.questionCount()
            questionCount?.let {
                tvPublishNumber.text = "发布（$it）"
            }
            val answerCount = modelLoader.answerCount()
            answerCount?.let {
                tvQaNumber.text = "回答（$it）"
            }
            val commentCount = modelLoader.commentCount()
            commentCount?.let {
                tvCommentsNumber.text = "评论（$it）"
            }


            // This runs only after all four requests have completed.
            requestDialog.dismiss()
            srlMine.finishRefresh()
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            // Passing false ends the refresh and marks it as failed.
            srlMine.finishRefresh(false)
        })
    }


    // The layout that holds the views this fragment accesses through the synthetic imports.
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

}
