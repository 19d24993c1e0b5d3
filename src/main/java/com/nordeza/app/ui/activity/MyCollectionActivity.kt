/*
 * Shows the user's collected items in five swipeable tabs, each backed by its own list fragment,
 * and puts the server's per-category counts into the tab titles. initView builds the pager,
 * adapter and tab strip. After that, onStart and any fragment callback call getCount, which
 * fetches the counts through modelLoader inside launch and renames pages on the shared adapter.
 * Because mAdapterTopPager is lateinit, getCount must only run after initTabLayout has assigned
 * it.
 */
package com.nordeza.app.ui.activity

import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.ui.adapter.AdapterTopPager
import com.nordeza.app.ui.fragment.CollectBidFragment
import com.nordeza.app.ui.fragment.CollectCourseFragment
import com.nordeza.app.ui.fragment.CollectNewsFragment
import com.nordeza.app.ui.fragment.CollectProductFragment
import com.nordeza.app.ui.fragment.CollectQaFragment
import kotlinx.android.synthetic.main.activity_my_collection.*

/**
 * 我的收藏
 */
class MyCollectionActivity :
    BaseActivity(),
    CollectProductFragment.CollectCallbacks,
    CollectQaFragment.CollectCallbacks,
    CollectNewsFragment.CollectCallbacks,
    CollectCourseFragment.CollectCallbacks,
    CollectBidFragment.CollectCallbacks {
    override fun getLayoutId(): Int = R.layout.activity_my_collection

    // Created by initTabLayout and renamed by getCount; reading it before it is created throws.
    lateinit var mAdapterTopPager: AdapterTopPager

    private var fragmentList: MutableList<Fragment> = mutableListOf()

    // Runs each time the screen returns to the foreground, so the counts are reloaded after the
    // user leaves and comes back.
    override fun onStart() {
        super.onStart()
        getCount("99")
    }

    override fun initView() {
        tvTitleBar.text = "我的收藏"
        viewClick()
        initTabLayout()
    }

    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
    }

    // Implements the fragments' CollectCallbacks. The position argument is never read, so any
    // value (onStart passes "99") triggers the same reload of all five counts.
    override fun getCount(position: String) {
        launch(
            {
                var list = modelLoader.collectCount()
                if (list != null) {
                    for (bean in list) {
                        // type -> tab index (tabs: 产品, 问答, 资讯, 课程, 标讯)
                        when (bean.type) {
                            1 -> mAdapterTopPager.setPageTitle(0, "产品（${bean.num}）")
                            2 -> mAdapterTopPager.setPageTitle(1, "问答（${bean.num}）")
                            // Types 3 and 4 cross over: a bean with type 4 and num 7 sets tab 2 to
                            // 资讯（7）, while type 3 goes to tab 3. Unknown types and a null list
                            // leave the titles unchanged.
                            3 -> mAdapterTopPager.setPageTitle(3, "课程（${bean.num}）")
                            4 -> mAdapterTopPager.setPageTitle(2, "资讯（${bean.num}）")
                            5 -> mAdapterTopPager.setPageTitle(4, "标讯（${bean.num}）")
                        }
                    }
                }
            },
            {
                ToastUtils.showShort(it.msg)
            })
    }


    private fun initTabLayout() {
        val titles =
            mutableListOf<String>().apply {
                add("产品")
                add("问答")
                add("资讯")
                add("课程")
                add("标讯")
            }
        fragmentList =
            mutableListOf(
                CollectProductFragment(R.layout.layout_rv_default),
                CollectQaFragment(R.layout.layout_rv_default),
                CollectNewsFragment(R.layout.layout_rv_default),
                CollectCourseFragment(R.layout.layout_rv_default),
                CollectBidFragment(R.layout.layout_rv_default)
            )
        mAdapterTopPager = AdapterTopPager(supportFragmentManager, fragmentList, titles)
        vpAmc.setAdapter(mAdapterTopPager)
        // With five fragments the limit is 5, which keeps every tab's fragment alive, so switching
        // tabs does not recreate its list.
        vpAmc.offscreenPageLimit = fragmentList.size
        vpAmc.setCanScroll(true)
        tlAmc.setupWithViewPager(vpAmc)
    }

}
