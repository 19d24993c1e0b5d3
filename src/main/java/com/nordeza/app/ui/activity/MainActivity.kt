/*
 * Hosts five bottom-navigation tabs, swapping fragments inside mainFrameLayout, and sends the mine
 * tab to login when no token is stored. On first launch, an agreement dialog must be confirmed
 * before analytics and share platforms are configured and the public key is fetched; later
 * launches fetch the key straight away. Results from login (request 99) and from request 2 move
 * the selection back to a valid tab. Back must be pressed twice within two seconds to finish.
 */
package com.nordeza.app.ui.activity

import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.base.NordeZaApplication
import com.nordeza.app.expansion.showFragment
import com.nordeza.app.ui.fragment.CategoryFragment
import com.nordeza.app.ui.fragment.HomeFragment
import com.nordeza.app.ui.fragment.MineFragment
import com.nordeza.app.ui.fragment.NewsFragment
import com.nordeza.app.ui.fragment.QaFragment
import com.nordeza.app.util.SPUtils
import com.nordeza.app.widget.AgreementDialog
import kotlinx.android.synthetic.main.activity_main.*
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press in milliseconds; the starting value of 0 makes the first press
     * always show the toast.
     */
    private var exitTime: Long = 0
    /**
     * Null until the first selectFragment call; otherwise the fragment currently shown, which is
     * passed to showFragment as the one to replace.
     */
    private var currentFragment: Fragment? = null
    /**
     * Each tab fragment is created once per activity and reused, so switching tabs keeps the same
     * instances.
     */
    private var homeFragment = HomeFragment()
    private var newsFragment = NewsFragment()
    private var categoryFragment = CategoryFragment()
    private var qaFragment = QaFragment()
    private var mineFragment = MineFragment()

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // A missing flag reads as false. The flag is only saved on confirm, so cancelling shows
        // the dialog again on the next launch, and no public key is fetched in that session.
        if (SPUtils.getInstance().getValue("IS_FIRST_OPEN", false) == false) {
            //创建对话框
            AgreementDialog.Builder(mContext)
                .setTitle("用户注册协议与隐私政策")
                .setOnConfirmListener(object : AgreementDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        SPUtils.getInstance().putValue("IS_FIRST_OPEN", true)
                        dialog.dismiss()
                        // SDK initialisation and share-platform registration happen in this
                        // confirm handler, not on the else branch below.
                        UMConfigure.init(
                            mContext,
                            NordeZaApplication.umengKey,
                            "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                            ""
                        )
                        PlatformConfig.setWeixin(
                            NordeZaApplication.weixin_appid,
                            NordeZaApplication.weixin_appkey
                        )
                        PlatformConfig.setWXFileProvider("com.nordeza.app.util.TakePhotoFileProvider");
                        PlatformConfig.setQQZone(
                            NordeZaApplication.qq_appid,
                            NordeZaApplication.qq_appkey
                        )
                        PlatformConfig.setQQFileProvider("com.nordeza.app.util.TakePhotoFileProvider");
                        PlatformConfig.setDing(NordeZaApplication.dingding_key)
                        PlatformConfig.setDingFileProvider("com.nordeza.app.util.TakePhotoFileProvider");
                        // requestPermissions only calls getPublicKey, so both branches end up
                        // fetching the key.
                        requestPermissions()
                    }
                })
                .setOnCancelListener(object : AgreementDialog.OnCancelListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
                .setOnUserProtocolListener(object : AgreementDialog.OnUserProtocolListener {
                    override fun onClick(dialog: Dialog) {
                        // Both protocol links open ProtocolActivity, with "code" choosing which
                        // text to show; the dialog stays open behind it.
                        val intent = Intent(mContext, ProtocolActivity::class.java)
                        intent.putExtra("code", "userAgreement");
                        startActivity(intent);
                    }
                })
                .setOnPrivacyProtocolListener(object : AgreementDialog.OnPrivacyProtocolListener {
                    override fun onClick(dialog: Dialog) {
                        val intent = Intent(mContext, ProtocolActivity::class.java)
                        intent.putExtra("code", "protocolAgreement");
                        startActivity(intent);
                    }
                }).create().show();
        } else {
            getPublicKey()
        }

        mainBottomNavigationViewEx.enableAnimation(false);
        mainBottomNavigationViewEx.enableShiftingMode(false);
        mainBottomNavigationViewEx.enableItemShiftingMode(false);
        mainBottomNavigationViewEx.setIconSize(20F)
        mainBottomNavigationViewEx.setTextSize(10F)

        mainBottomNavigationViewEx.setIconsMarginTop(20)

        // Shows the home tab first, while currentFragment is still null.
        selectFragment(homeFragment)
        mainBottomNavigationViewEx.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.mbm_home -> {
                    selectFragment(homeFragment)
                }
                R.id.mbm_news -> {
                    selectFragment(newsFragment)
                }
                R.id.mbm_product -> {
                    selectFragment(categoryFragment)
                }
                R.id.mbm_qa -> {
                    selectFragment(qaFragment)
                }
                R.id.mbm_mine -> {
                    val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                    if (token.isEmpty()) {
                        // The fragment is not switched here; onActivityResult for request 99 then
                        // picks the tab from the login outcome.
                        startActivityForResult(
                            Intent(
                                mContext,
                                LoginActivity::class.java
                            ), 99
                        )
                    } else {
                        selectFragment(mineFragment)
                    }

                }
            }
            // Returning true marks the tapped item as selected in every case, including the mine
            // tab when login is opened instead.
            true
        }
    }

    private fun getPublicKey(){
        // Fetches only when no key is cached; toString lets a non-String stored value be checked
        // too.
        if (SPUtils.getInstance().getValue("PUBLIC_KEY", "").toString().isEmpty()) {
            getRequestDialog().show()
            launch({
                val publicKey = modelLoader.getPkey()
                when {
                    // A null key is not stored, so the next call fetches again. The request dialog
                    // is dismissed on both the success and the error path.
                    publicKey != null -> SPUtils.getInstance().putValue("PUBLIC_KEY", publicKey)
                }
                getRequestDialog().dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                getRequestDialog().dismiss()
            })
        }
    }

    private fun selectFragment(fragment: Fragment) {
        when {
            // Choosing the current tab again does nothing.
            currentFragment != fragment -> {
                showFragment(fragment, currentFragment, R.id.mainFrameLayout)
                currentFragment = fragment
            }
        }
    }

    //设置页面跳转
    fun selectBottomNavigationViewEx(position: Int) {
        // position is a menu index. Setting selectedItemId runs the item listener above, so index
        // 4 goes through the token check again.
        mainBottomNavigationViewEx.selectedItemId = mainBottomNavigationViewEx.menu.getItem(position).itemId
    }

    private fun requestPermissions() {
        getPublicKey()
    }

    /**
     * Forwards the results to EasyPermissions, with this activity as the receiver of its
     * callbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 页面返回后根据登录状态切换底部导航
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After login returns, an empty token sends the selection to index 0, and a present token
        // to index 4, which now shows the mine fragment. This happens only when selectedItemId is
        // not 1.
        if (requestCode == 99) {
            if (mainBottomNavigationViewEx.selectedItemId != 1) {
                val token = SPUtils.getInstance().getValue("TOKEN", "") as String
                if (token.isEmpty()) {
                    selectBottomNavigationViewEx(0)
                } else {
                    selectBottomNavigationViewEx(4)
                }
            }
        }
        // Request 2 always falls back to index 0 under the same selectedItemId check.
        if (requestCode == 2) {
            if (mainBottomNavigationViewEx.selectedItemId != 1) {
                selectBottomNavigationViewEx(0)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            // Presses at 10,000 and 11,500 ms are 1,500 apart, which finishes the activity; a
            // 2,500 ms gap only shows the toast again and resets the timer.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShort("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        // Other keys, and back events other than ACTION_DOWN, get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
