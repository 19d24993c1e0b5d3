/*
 * Shows the user's invite screen: it builds a registration link from a stored share code, lets the
 * user copy it, and lists invited people with totals loaded through modelLoader. initView styles
 * the title bar, resolves the code (opening LoginActivity with request code 2 when none is
 * stored), wires clicks and the list, then starts the invite request. registerUrl is the state
 * shared by the code lookup, onActivityResult and both copy buttons.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.PeopleUser
import com.nordeza.app.expansion.setClick
import com.nordeza.app.ui.adapter.PeopleUserAdapter
import com.nordeza.app.util.CopyStrUtils
import com.nordeza.app.util.SPUtils

class MyShareActivity: BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_share
    }

    /**
     * Starts as the bare base link; the share code is appended either in initView or after the
     * login returns.
     */
    private var registerUrl = "https://app.example/home/register?invite_code="

    override fun initView() {

        findViewById<TextView>(R.id.tvTitleBar).text = "邀请"
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setImageResource(R.mipmap.back_white)
        findViewById<TextView>(R.id.tvTitleBar).setTextColor(resources.getColor(R.color.white,null))
        findViewById<FrameLayout>(R.id.flTitleBarGroup).setBackgroundColor(Color.parseColor("#ff8e58"))

        // Without a stored share code the user has to log in first
        val code = SPUtils.getInstance().getValue("SHARE_CODE", "").toString()
        if(code.isEmpty()){
            startActivityForResult(Intent(mContext, LoginActivity::class.java), 2)
        }else{
            // For example, a stored code "AB12" makes the link end in "invite_code=AB12".
            registerUrl = registerUrl + code
        }

        viewClick()

        getInvitePeople()
    }

    private fun viewClick(){
        findViewById<ImageView>(R.id.ivTitleBarBtnBack).setOnClickListener {
            finish()
        }

        // Copies whatever registerUrl holds at click time, so a copy made before the login returns
        // has no code on the end.
        findViewById<TextView>(R.id.tvAmsCopy).setClick {
            CopyStrUtils.copyStr(registerUrl)
            ToastUtils.showShort("复制成功，请打开微信或QQ发送给好友。")
        }

        findViewById<ImageView>(R.id.ivCopy).setClick {
            CopyStrUtils.copyStr(registerUrl)
            ToastUtils.showShort("复制成功，请打开微信或QQ发送给好友。")
        }

        findViewById<TextView>(R.id.tvMyIntegralBtn).setClick {
            startActivity(Intent(mContext, IntegralListActivity::class.java))
        }

        findViewById<RecyclerView>(R.id.rvMs).apply {
            layoutManager = LinearLayoutManager(mContext)
            // The label selects the activity's lazy adapter rather than the RecyclerView's own
            // adapter property inside apply; this first access creates it over dataList.
            adapter = this@MyShareActivity.adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the login opened in initView: the code stored by a login joins the link.
        if (requestCode == 2) {
            // If the login returns without storing a code, an empty string is appended and the
            // link stays the bare base.
            registerUrl += SPUtils.getInstance().getValue("SHARE_CODE", "").toString()
        }
    }

    override fun setImmersionBar() {
        ImmersionBar.with(this).statusBarColorInt(Color.parseColor("#ff8e58")).init()
    }

    /**
     * The adapter is built over this same list, so getInvitePeople fills the list and then calls
     * notifyDataSetChanged to refresh the rows.
     */
    private val dataList = mutableListOf<PeopleUser>()
    private val adapter: PeopleUserAdapter by lazy {
        PeopleUserAdapter(R.layout.item_people_user, dataList)
    }

    private fun getInvitePeople(){
        getRequestDialog().show()

        launch(
            {
                val result = modelLoader.getInvitePeople()
                // Cleared before filling, so a null result leaves an empty list while the totals
                // keep their previous text.
                dataList.clear()
                result?.let {
                    findViewById<TextView>(R.id.tvInviteTotal).text = it.peopleCount.toString()
                    findViewById<TextView>(R.id.tvIntegralTotal).text = it.allCount.toString()
                    findViewById<TextView>(R.id.tvInviteDesc).text = "注：每邀请一人，获得${it.yqCode}积分，积分可用于悬赏问答与兑换礼品"

                    it.user?.let { list -> dataList.addAll(list) }
                }
                adapter.notifyDataSetChanged()
                getRequestDialog().dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                getRequestDialog().dismiss()
            })
    }


}
