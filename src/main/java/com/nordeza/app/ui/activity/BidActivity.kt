/*
 * Shows a paged, searchable list of bid notices filtered by category tabs. On start it loads the
 * categories, adds one tab per category, preselects the first category and requests page one. Tab
 * switches, search, pull-to-refresh and load-more all go through requestBidList. That method
 * rebuilds the shared requestMap from page, classId and the search text, replaces the list on page
 * one and appends on later pages. Tapping an item opens either a web page or a native detail
 * screen, depending on isH5.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.BidListBean
import com.nordeza.app.bean.ClassifyBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.adapter.BidAdapter
import kotlinx.android.synthetic.main.activity_course.*

class BidActivity: BaseActivity() {
    private val dataList = mutableListOf<BidListBean>()
    private val adapter = BidAdapter(R.layout.item_course,dataList)
    private val classifyList = mutableListOf<ClassifyBean>()
    private var page = 1
    // Lives for the whole screen: page and pageCount are set in initView and kept up to date,
    // while title and class_id are rewritten on every request.
    private var requestMap:MutableMap<String,String> = mutableMapOf()
    private var classId: String = ""
    private var title: String = ""
    override fun getLayoutId() = R.layout.activity_course

    override fun initView() {
        viewClick()
        initRv()
        initSrl()
        requestMap["page"] = page.toString()
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        launch(
            {
                // 标讯分类
                val classList = modelLoader.bidClassList()
                if (classList!=null){
                    classifyList.addAll(classList)
                    // 添加Tab
                    for (bean in classList){
                        val newTab = newTabLayout.newTab().setText(bean.className)
                        newTabLayout.addTab(newTab)
                    }
                    // The listener is attached only after the tabs exist, so the automatic
                    // selection of the first tab fires no callback; classId and the first request
                    // are therefore set up by hand here.
                    classId = classList[0].id.toString()
                    // 初始化TabLayout
                    initTabLayout()
                    // 标讯列表
                    requestBidList()
                }
            },{
                ToastUtils.showShort( it.msg)
            }
        )
    }
    private fun viewClick(){
        // 返回
        ivAcBtnBack.setOnClickListener {
            finish()
        }
        ivGoodsSearchBtn.setOnClickListener {
            page=1
            requestMap["page"] = page.toString()
            requestBidList()
        }
        etGoodsSearch.hint = "按标讯标题关键字搜索"
        etGoodsSearch.setOnEditorActionListener{_, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    page=1
                    requestMap["page"] = page.toString()
                    requestBidList()
                }
            }
            // Returning false leaves the editor's default action handling in place after the
            // search starts.
            false
        }
    }
    /**
     * 初始化TabLayout
     */
    private fun initTabLayout(){
        newTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                nestedScrollView.scrollTo(0,0)
                val position = tab!!.position
                // The position indexes classifyList because the tabs were added in the same order
                // as that list.
                classId = classifyList[position]!!.id!!.toString()
                page=1
                requestMap["page"] = page.toString()
                requestBidList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * 初始化列表
     */
    private fun initRv(){
        //设置布局管理器
        rvNews.layoutManager = LinearLayoutManager(mContext)
        rvNews.adapter = adapter//设置适配器
        //设置空布局
        adapter.setEmptyView(R.layout.layout_rv_default,rvNews)
        //设置子布局点击事件
        adapter.setOnItemClickListener{ _, _, position ->
            val h5 = dataList[position].isH5
            // Only an isH5 value of exactly 1 opens the web view with the url; null or any other
            // value opens the native detail screen.
            if (h5!=null&&h5==1){
                //跳转到内置浏览器
                val intent = Intent(this, DetailWebActivity::class.java)
                intent.putExtra("id",dataList[position].id)
                intent.putExtra("title",dataList[position].title)
                intent.putExtra("img",dataList[position].img)
                intent.putExtra("url",dataList[position].url)
                intent.putExtra("type","course")
                startActivity(intent)
            }
            else{
                //跳转到普通详情
                val intent = Intent(this, BidDetailActivity::class.java)
                intent.putExtra("id",dataList[position].id)
                intent.putExtra("title",dataList[position].title)
                intent.putExtra("img",dataList[position].img)
                startActivity(intent)
            }
        }
    }
    /**
     * 初始化刷新
     */
    private fun initSrl() {
        srlNews.setOnRefreshListener {
            //下拉刷新
            page=1
            requestMap["page"] = page.toString()
            requestBidList()
        }
        srlNews.setOnLoadMoreListener {
            //上拉加载
            page++
            requestMap["page"] = page.toString()
            requestBidList()
        }
    }
    /**
     * 标讯列表
     */
    private fun requestBidList(){
        // The dialog is shown only if it is not already visible, so overlapping requests do not
        // show it twice.
        if (!requestDialog.isShowing)requestDialog.show()
        launch(
            {
                // The keyword is read when each request runs, so tab switches and refreshes keep
                // the current search filter. A blank box removes the key so an old keyword is not
                // sent.
                title = etGoodsSearch.text.toString().trim()
                if (title.isNotEmpty()){
                    requestMap["title"] = title
                }
                else{
                    requestMap.remove("title")
                }
                if (classId.isNotEmpty()){
                    requestMap["class_id"] = classId
                }
                else{
                    requestMap.remove("class_id")
                }
                val bidList = modelLoader.bidList(requestMap)
                // Page 1 means a new query, so the old rows are dropped before the new ones are
                // added; later pages are appended.
                if (page==1){
                    dataList.clear()
                }
                if (bidList!=null){
                    dataList.addAll(bidList)
                }
                adapter.notifyDataSetChanged()
                // Both are finished because either a refresh or a load-more may have started this
                // request.
                srlNews.finishRefresh()
                srlNews.finishLoadMore()
                requestDialog.dismiss()
            },{
                // A failed load-more takes its page back, so the next one asks for it again.
                if (page > 1) page--
                srlNews.finishRefresh()
                srlNews.finishLoadMore()
                ToastUtils.showShort( it.msg)
                requestDialog.dismiss()
            }
        )
    }

}
