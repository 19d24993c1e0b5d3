/*
 * Shows a paged question list filtered by category tabs and a title keyword, and opens image
 * previews and video playback from each row. Startup loads the categories, adds one tab per
 * category, then loads the first category's list. Search, tab changes, pull-to-refresh and
 * load-more all set page, title or classId and then call requestList. requestMap, page and classId
 * carry the current query from one call to the next. Page 1 replaces dataList and later pages
 * append to it, and QaAdapter draws straight from dataList.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.ClassifyBean
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.ui.activity.LoginActivity
import com.nordeza.app.ui.activity.MyPublishActivity
import com.nordeza.app.ui.activity.PlayerActivity
import com.nordeza.app.ui.activity.QaDetailActivity
import com.nordeza.app.ui.adapter.QaAdapter
import com.nordeza.app.util.GlideSimpleLoader
import com.nordeza.app.util.ImgClickListener
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UriUtil
import java.util.ArrayList

class QaFragment(val type: Int = 0) : BaseFragment() {

    private var iwHelper: ImageWatcherHelper? = null
    /**
     * Holds the categories in the order their tabs were added, so a tab's position is also its
     * index here.
     */
    private val classifyList = ArrayList<ClassifyBean>()
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then told
     * with notifyDataSetChanged.
     */
    private val dataList = ArrayList<QuestionListBean>()
    private val adapter by lazy { QaAdapter(R.layout.item_qa, dataList) }
    /**
     * Page last requested; requestMap["page"] is set from it before each request.
     */
    private var page = 1
    private var keywords = ""
    private var classId = 0
    /**
     * Query sent with every list request; title, page and class_id are updated in place rather
     * than rebuilt.
     */
    private var requestMap: MutableMap<String, String> = mutableMapOf()

    override fun initView() {
        viewClick()
        initRv()
        initSrl()
        // Base parameters must be set before getNewsClass starts the first request.
        requestMap["page"] = "1"
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()

        // Created once here and used by imgActivity for full-screen previews.
        iwHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        getNewsClass()
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rvNews).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvNews).adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, requireView().findViewById(R.id.rvNews))
        adapter.setOnItemClickListener { _, _, position -> jupActivity(position) }
        adapter.setImgOnItemClickListener(object : ImgClickListener {
            override fun onClick(position: Int, imgPosition: Int, list: List<String>) {
                imgActivity(imgPosition, list)
            }
        })
        // A click on any child view of a row is treated as a video request.
        adapter.setOnItemChildClickListener { _, _, position -> videoActivity(position) }
    }

    private fun jupActivity(position: Int) {
        val intent= Intent(activity, QaDetailActivity::class.java)
        // Passes the tapped row's id, title and img to the detail screen.
        intent.putExtra("id",dataList[position].id)
        intent.putExtra("title", dataList[position].title)
        intent.putExtra("img", dataList[position].img)
        startActivity(intent)
    }

    private fun imgActivity(position: Int, imgList: List<String>) {
        val uriList = mutableListOf<Uri>()
        // An empty image list opens nothing; otherwise each path becomes a Uri and the viewer
        // starts at the tapped image's index.
        if (imgList.isNotEmpty()) {
            for (i in imgList) {
                uriList.add(UriUtil.getMediaUriFromPath(i))
            }
            iwHelper!!.show(uriList, position)
        }
    }

    private fun videoActivity(position: Int) {
        val videoPath = dataList[position].video
        // Rows whose video path is null or empty are ignored.
        if (!videoPath.isNullOrEmpty()) {
            val intent = Intent(
                context,
                PlayerActivity::class.java
            )
            intent.putExtra("title", dataList[position].title) //存入数据
            intent.putExtra("videoPath", dataList[position].video) //存入数据
            startActivity(intent)
        }
    }

    private fun viewClick() {
        requireView().findViewById<ImageView>(R.id.llNewsBtnSearch).setOnClickListener { searchRequest() }
        requireView().findViewById<ImageView>(R.id.llNewsBtnSearch).setOnClickListener { searchRequest() }

        // The keyboard search key runs the same search as the button; returning false leaves the
        // editor's default handling in place.
        requireView().findViewById<EditText>(R.id.etNewsSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchRequest()
            }
            false
        }


        requireView().findViewById<ImageView>(R.id.ivQaPublish).setOnClickListener {
            // An empty stored TOKEN means the user is not logged in, so the login screen opens
            // with request code 2 instead of the publish screen.
            val token = SPUtils.getInstance().getValue("TOKEN", "") as String
            if (token.isEmpty()) {
                startActivityForResult(Intent(context, LoginActivity::class.java), 2)
            } else {
                startActivity(Intent(context, MyPublishActivity::class.java))
            }
        }
    }

    /**
     * Starts a fresh query from the search box: the trimmed text becomes the title filter and
     * paging restarts at 1. class_id is removed here and set again inside requestList only when
     * classId > 0, so a classId of 0 sends no category filter. Example: typing " foo " sends
     * title=foo, page=1 and the current tab's class_id.
     */
    fun searchRequest() {
        val etSearch = requireView().findViewById<EditText>(R.id.etNewsSearch)
        keywords = etSearch.text.toString().trim()
        requestMap["title"] = keywords
        page = 1
        requestMap["page"] = page.toString()
        requestMap.remove("class_id")
        requestList()
    }

    private fun initSrl() {
        // Pull-to-refresh reloads page 1 with the current title and category, so the list is
        // replaced.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlNews).setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srlNews).setOnLoadMoreListener {
            // Load-more asks for the next page, for example 2 to 3, and its rows are appended.
            page += 1
            requestMap["page"] = page.toString()
            requestList()
        }
    }

    private fun getNewsClass() {
        requestDialog.show()
        launch({

            val result = modelLoader.qaClassList()

            // On success the tabs are added in result order, and the first category becomes the
            // starting filter.
            if (result != null) {
                classifyList.addAll(result)
                for (classify in result) {
                    requireView().findViewById<TabLayout>(R.id.newTabLayout)
                        .addTab(requireView().findViewById<TabLayout>(R.id.newTabLayout).newTab().setText(classify.className))
                }
                classId = classifyList[0].id!!
                requestList()
                // The tab listener is attached only after the tabs exist, so the selection made
                // while adding them does not fire onTabSelected; the first list load comes only
                // from requestList above.
                initTabLayout()
            }
        }, {
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
        })
    }

    private fun initTabLayout() {
        requireView().findViewById<TabLayout>(R.id.newTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Scrolls back to the top, takes the category at the tab's position and reruns the
                // search, so the current search text stays in the query.
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
                classId = this@QaFragment.classifyList[tab.position].id!!
                searchRequest()
            }
        })
    }

    private fun requestList() {

        // The dialog may already be open from getNewsClass, so it is shown only if it is not.
        if (!requestDialog.isShowing)
            requestDialog.show()

        launch({
            if (classId > 0) {
                requestMap["class_id"] = classId.toString()
            }
            val result =
                modelLoader.qaList(requestMap)
            // Page 1 clears the list before adding, so refresh, search and tab changes replace
            // rows while load-more appends them. A null or empty result on page 1 leaves the list
            // empty, so the empty view shows.
            if (page == 1) {
                dataList.clear()
            }
            if (result != null) {
                if (result.isNotEmpty()) {
                    dataList.addAll(result)
                }
            }
            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both indicators are finished whichever gesture started the request.
            requireView().findViewById<SmartRefreshLayout>(R.id.srlNews).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlNews).finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlNews).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlNews).finishLoadMore()
        })



    }

    /**
     * Supplies fragment_qa, the layout whose views every requireView().findViewById call here
     * looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_qa

    }

    override fun lazyLoad() {
    }


}
