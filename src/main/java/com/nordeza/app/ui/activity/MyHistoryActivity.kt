/*
 * Shows the user's browsing history in five tabs, each a list fragment, with per-category view
 * counts fetched once when the view is set up. initView builds the pager first, then shows
 * requestDialog and calls modelLoader.viewCount inside launch. Both the success and the error
 * branch dismiss the dialog.
 */
package com.nordeza.app.ui.activity

import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.ui.adapter.AdapterTopPager
import com.nordeza.app.ui.fragment.HistoryBidFragment
import com.nordeza.app.ui.fragment.HistoryCourseFragment
import com.nordeza.app.ui.fragment.HistoryNewsFragment
import com.nordeza.app.ui.fragment.HistoryProductFragment
import com.nordeza.app.ui.fragment.HistoryQaFragment
import kotlinx.android.synthetic.main.activity_my_history.*

/**
 * 我的浏览记录
 */
class MyHistoryActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_my_history

    lateinit var mAdapterTopPager: AdapterTopPager

    private var fragmentList: MutableList<Fragment> = mutableListOf()

    override fun initView() {
        tvTitleBar.text = "浏览记录"
        viewClick()
        initTabLayout()
        // Shown only after initTabLayout, so the success block renames pages on an adapter that
        // already exists.
        requestDialog.show()
        launch(
            {
                var list = modelLoader.viewCount()
                if (list != null) {
                    for (bean in list) {
                        // type -> tab index (tabs: 产品, 问答, 资讯, 课程, 标讯)
                        when (bean.type) {
                            1 -> mAdapterTopPager.setPageTitle(0, "产品（${bean.num}）")
                            2 -> mAdapterTopPager.setPageTitle(1, "问答（${bean.num}）")
                            // Same crossed mapping: type 3 (课程) goes to tab 3 and type 4 (资讯) to
                            // tab 2, matching the order of titles in initTabLayout.
                            3 -> mAdapterTopPager.setPageTitle(3, "课程（${bean.num}）")
                            4 -> mAdapterTopPager.setPageTitle(2, "资讯（${bean.num}）")
                            5 -> mAdapterTopPager.setPageTitle(4, "标讯（${bean.num}）")
                        }
                    }
                }
                // Reached even when list is null, so a null response still closes the dialog.
                requestDialog.dismiss()
            },
            {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
    }


    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }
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
                HistoryProductFragment(R.layout.layout_rv_default),
                HistoryQaFragment(R.layout.layout_rv_default),
                HistoryNewsFragment(R.layout.layout_rv_default),
                HistoryCourseFragment(R.layout.layout_rv_default),
                HistoryBidFragment(R.layout.layout_rv_default)
            )
        mAdapterTopPager = AdapterTopPager(supportFragmentManager, fragmentList, titles)
        vpAmc.setAdapter(mAdapterTopPager)
        // Five fragments give a limit of 5, which keeps all tabs in memory.
        vpAmc.offscreenPageLimit = fragmentList.size
        tlAmc.setupWithViewPager(vpAmc)
    }

}
