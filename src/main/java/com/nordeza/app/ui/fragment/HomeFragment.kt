/*
 * Builds the home screen: a top banner, a notice marquee, an ad image, a row of category buttons,
 * a four-tab pager and a paged list of recommended Q&A items. Once the view exists, initView wires
 * the click handlers, the refresh layout, the pager and the banner adapter. lazyLoad then fetches
 * the banner, notices and ad, starts the first Q&A page and may offer an app update. The Q&A list
 * is paged through the page field and requestList, and the pager's height is kept equal to the
 * measured height of its current page.
 */
package com.nordeza.app.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseFragment
import com.nordeza.app.bean.BannerBean
import com.nordeza.app.bean.NoticeListBean
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.expansion.onClick
import com.nordeza.app.ui.activity.BidActivity
import com.nordeza.app.ui.activity.CourseActivity
import com.nordeza.app.ui.activity.MainActivity
import com.nordeza.app.ui.activity.MyApplyActivity
import com.nordeza.app.ui.activity.NoticeActivity
import com.nordeza.app.ui.activity.NoticeDetailActivity
import com.nordeza.app.ui.activity.ProductListActivity
import com.nordeza.app.ui.activity.QaDetailActivity
import com.nordeza.app.ui.activity.SearchActivity
import com.nordeza.app.ui.adapter.ImageAdapter
import com.nordeza.app.ui.adapter.QaHomeAdapter
import com.nordeza.app.util.AdvUtils
import com.nordeza.app.util.AppUpdateUtils
import com.nordeza.app.util.SPUtils
import com.nordeza.app.util.UpdateUtil
import com.nordeza.app.widget.UPMarqueeView
import com.nordeza.app.widget.UpdateDialog
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import android.app.Dialog
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseFragment() {

    // Backing list that qaHomeAdapter also holds, so requestList changes it in place and then
    // calls notifyDataSetChanged for the list to redraw.
    private val dataList = mutableListOf<QuestionListBean>()
    // Created on first use in initView, over the same dataList instance.
    private val qaHomeAdapter: QaHomeAdapter by lazy { QaHomeAdapter(R.layout.item_home_qa, dataList) }
    // Q&A page to request next. It is 1-based, set to 1 on refresh, raised on load-more and
    // lowered again when a load-more fails.
    private var page = 1

    // Holds the top banner's items so bannerClick can look up the clicked position. It is filled
    // by lazyLoad.
    var bannerList: MutableList<BannerBean> = mutableListOf()
    // Built over bannerList and attached to the banner in initView.
    private val bannerAdapter: ImageAdapter by lazy { ImageAdapter(bannerList) }

    // Index of the pager's selected page, kept by onPageSelected. The ivHomeMore click reads it to
    // choose where to go.
    private var tabId = 0
    // Tab titles in pager order. initTabLayout picks each page's fragment by matching text inside
    // these titles, so renaming one can change which fragment it gets.
    val mTitles = arrayOf("热门标讯", "热门产品", "热门资讯", "热门课程")

    // Layout that BaseFragment inflates, which the synthetic view references in this class resolve
    // against.
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    // Loads in a fixed order: top banner, notices, ad, then the first Q&A page, and last the
    // optional update check. Any failure in the first block goes to the second, which shows the
    // error's msg.
    override fun lazyLoad() {
        launch({
            val map = mutableMapOf<String, String>()
            // Class 2 selects the top banner set; class 4 below selects the ad set.
            map["class_id"] = "2"
            val list = modelLoader.getBanner(map)
            if (list != null) {
                // The items are appended to bannerList for click lookup and also passed to the
                // banner for display.
                bannerList.addAll(list)
                (requireView().banner as Banner<BannerBean, ImageAdapter>).setDatas(list)
            }

            val noticeMap = mutableMapOf<String, String>()
            // Asks for page 1 with five items, so the marquee shows at most five notices.
            noticeMap["page"] = "1"
            noticeMap["pageCount"] = "5"
            //显示前五条
            val notices = modelLoader.searchNotice(noticeMap)
            // The marquee shows these titles in the same order as notices, so a clicked marquee
            // position also indexes notices.
            val noticeList = notices?.map {
                it.title
            }?.toMutableList()

            // A null response gives a null title list and an empty notice list, so the marquee
            // gets no views.
            initUPMarquee(noticeList, notices ?: listOf())
            //广告图
            val adMap = mutableMapOf<String, String>()
            adMap["class_id"] = "4"
            // Only the first ad item is used. The click opens MyApplyActivity whatever that item
            // holds.
            val adBanners = modelLoader.getBanner(adMap)

            if (adBanners != null) {
                if (adBanners.size > 0) {
                    Glide.with(activity!!).load(adBanners[0].img).into(ivHomeGG1!!)
                    ivHomeGG1.onClick {
                        startActivity(Intent(activity, MyApplyActivity::class.java))
                    }
                } else {
                    // An empty ad list hides the image. A null response leaves it as it is.
                    ivHomeGG1!!.visibility = View.GONE
                }

            }


            // requestList starts its own request with its own error handling, so a Q&A failure
            // does not stop the update check below.
            requestList()

            // The update check runs only when IS_FIRST_OPEN is stored as true. A missing value
            // reads as false and ends the block here.
            if (SPUtils.getInstance().getValue("IS_FIRST_OPEN", false) != true) {
                return@launch
            }
            val renewMap = mutableMapOf<String, String>()
            renewMap["type"] = "1"
            val bean = modelLoader.appRenew(renewMap)
            if (bean != null) {
                // The dialog is shown only when UpdateUtil.isUpdate accepts the server's version
                // string.
                val isShow = UpdateUtil.isUpdate(bean.version.toString())

                if (isShow) {
                    // When isRenew is 1 the update is forced: the cancel text is empty, the dialog
                    // is made non-cancelable below, and confirming does not dismiss it.
                    val dialog = UpdateDialog.Builder(context!!)
                            .setContent(if (bean.introduction == null) "功能优化，更符合您的操作习惯。" else bean.introduction.toString())
                            .setTitle("检测到新版本，请及时更新")
                            .setConfirmText("立即更新")
                            .setCancelText(if (bean.isRenew == 1) "" else "暂不更新")
                            .setOnConfirmListener(object : UpdateDialog.OnConfirmListener {
                                override fun onClick(dialog: Dialog) {
                                    if (bean.isRenew != 1) {
                                        dialog.dismiss()
                                    }
                                    // For example, version 3 is saved as "NordeZa_3.apk".
                                    UpdateUtil.startUpload(context!!, activity!!, "NordeZa_${bean.version}.apk", bean.url.toString())

                                }

                            })
                            .create()

                    if (bean.isRenew == 1) {
                        dialog.setCancelable(false)
                    }

                    dialog.show()
                } else {
                    // When no update is offered, AppUpdateUtils.removeFile is called with the
                    // context.
                    AppUpdateUtils.removeFile(context)
                }
            }
        }, {
            // Shows the msg of the error raised by any step in the block above.
            ToastUtils.showShort(it.msg)
        })
    }

    // Runs the setup steps before the data load. The banner adapter must be attached here before
    // lazyLoad calls setDatas.
    override fun initView() {
        viewClick()
        initSrl()
        initTabLayout()
        // Pull-to-refresh is turned off, so the refresh listener set in initSrl stays unused.
        // Later pages come only from load-more.
        srlHome.setEnableRefresh(false)
        //QA
        rvQa.layoutManager = LinearLayoutManager(activity)
        rvQa.adapter = qaHomeAdapter
        // The empty view is shown while dataList has no items, for example after a failed first
        // page.
        qaHomeAdapter.setEmptyView(R.layout.layout_rv_default, rvQa)

        // The clicked position indexes dataList, the same list the adapter shows.
        qaHomeAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, QaDetailActivity::class.java)
            intent.putExtra("id", dataList[position].id)
            intent.putExtra("title", dataList[position].title)
            intent.putExtra("img", dataList[position].img)
            startActivity(intent)

        }

        //初始化Banner
        (requireView().banner as Banner<BannerBean, ImageAdapter>).setAdapter(bannerAdapter)
        requireView().banner.setIndicator(RectangleIndicator(activity))
        requireView().banner.addBannerLifecycleObserver(this)
        // The position comes from the banner adapter and indexes bannerList.
        bannerAdapter.setOnBannerListener { _, position -> bannerClick(position) }
    }


    // Fetches the recommended Q&A page given by page. Page 1 first resets the no-more-data state
    // and clears dataList before the request.
    fun requestList() {
        if (page == 1) srlHome.resetNoMoreData()
        launch({
            val map = mutableMapOf<String, String>()
            map["page"] = page.toString()
            map["is_recommend"] = "1"
            map["pageCount"] = YJJConfig.PAGE_COUNT.toString()
            if (page == 1)
                dataList!!.clear()
            val list = modelLoader.qaList(map)
            if (list != null) {
                dataList!!.addAll(list)
                // A short page ends paging. For example, with PAGE_COUNT of 10, a page of 7 items
                // sets no more data, while 10 items allow another load-more.
                if (list.size < YJJConfig.PAGE_COUNT)
                    srlHome.setNoMoreData(true)
            }
            // Both the refresh and load-more indicators are closed on success and on failure, so
            // neither spinner is left running.
            qaHomeAdapter.notifyDataSetChanged()
            srlHome.finishRefresh()
            srlHome.finishLoadMore()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            srlHome.finishRefresh()
            srlHome.finishLoadMore()
        })
    }

    // Sets how paging moves: refresh restarts at page 1 and load-more asks for the next page.
    private fun initSrl() {
        srlHome
                .setOnRefreshListener {
                    page = 1
                    requestList()
                }
        srlHome.setOnLoadMoreListener {
            page++
            requestList()
        }
    }

    // Handles a top-banner click by the item's type. Types 3 and 4 look up course or news details
    // first, using the banner's url as the id. Every other type goes straight to
    // AdvUtils.advIntent.
    private fun bannerClick(position: Int) {
        val bannerBean = bannerList[position]
        val map = mutableMapOf<String, String>()
        map["id"] = bannerBean.url.toString()
        when (bannerBean.type) {
            3 -> {//课程
                // The loading dialog is dismissed in both the success and the error block, so it
                // does not stay on screen after the request.
                requestDialogBg.show()
                launch({

                    val courseBean = modelLoader.courseDetails(map)

                    if (courseBean != null) {
                        // An isH5 value of 1 opens the details' url through AdvUtils.toUrl. The
                        // banner's url is then passed again as an Int, so it must hold a number
                        // here.
                        if (courseBean.isH5 == 1) {//跳H5
                            context?.run {
                                AdvUtils.toUrl(this, courseBean.url!!, "course", bannerBean.title!!, bannerBean.img!!, bannerBean.url!!.toInt())
                            }
                        } else {//跳进自己客户端
                            context?.run {
                                AdvUtils.advIntent(this, bannerBean)
                            }

                        }

                    }
                    // If courseBean is null, nothing opens and only the dialog closes.
                    requestDialogBg.dismiss()
                }, {
                    requestDialogBg.dismiss()
                })
            }
            4 -> {//资讯
                requestDialogBg.show()
                launch({
                    // Same flow as the course case, but it uses newsDetails and tags the page as
                    // "news".
                    val bean = modelLoader.newsDetails(map)

                    if (bean != null) {
                        if (bean.isH5 == 1) {//跳H5
                            context?.run {
                                AdvUtils.toUrl(this, bean.url!!, "news", bannerBean.title!!, bannerBean.img!!, bannerBean.url!!.toInt())
                            }
                        } else {//跳进自己客户端
                            context?.run {
                                AdvUtils.advIntent(this, bannerBean)
                            }
                        }

                    }
                    requestDialogBg.dismiss()
                }, {
                    requestDialogBg.dismiss()
                })
            }
            else -> {
                // For any type other than 3 or 4, the banner item is handed to AdvUtils.advIntent
                // with no request first.
                context?.run {
                    AdvUtils.advIntent(this, bannerBean)
                }
            }
        }


    }

    // Inflates one marquee row per title and starts the flipping. A click at position n opens the
    // detail of noticeList[n], so both lists must be in the same order and of the same length.
    fun initUPMarquee(upMarqueeList: MutableList<String>?, noticeList: List<NoticeListBean>) {
        var views = mutableListOf<View>()

        if (upMarqueeList != null) {
            for (s in upMarqueeList) {
                val view = layoutInflater.inflate(R.layout.item_upmarqueeview, null)
                val tvNotice = view.findViewById(R.id.tvUPMarqueeView) as TextView
                tvNotice.text = s
                views.add(view)
            }
        }

        homeUPMarqueeView.setViews(views)
        homeUPMarqueeView.startFlipping()
        homeUPMarqueeView!!.setOnItemClickListener(object : UPMarqueeView.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(activity, NoticeDetailActivity::class.java)
                val bean = noticeList[position]
                intent.putExtra("id", bean?.id)
                startActivity(intent)
            }
        })
    }


    // Sets up the four-tab pager. The fragments are built once and kept in fragmentList, in the
    // same order as mTitles. The tabs take their labels from getPageTitle through
    // setupWithViewPager. The pager's height is then re-fitted on tab selection and on every
    // global layout.
    private fun initTabLayout() {
        val fragmentList = mutableListOf<Fragment>()
        for (s in mTitles) {
            // Matching is done by substring in this order. Any title that matches none of the
            // first three gets HomeCourseFragment.
            if (s.contains("产品")) {
                fragmentList.add(HomeProductFragment())
            } else if (s.contains("热门标讯")) {
                fragmentList.add(HomeBidFragment())
            } else if (s.contains("资讯")) {
                fragmentList.add(HomeNewsFragment())
            } else {
                fragmentList.add(HomeCourseFragment())
            }
        }

        for (position in mTitles.indices) {
        }
        val viewPager = requireView().findViewById<ViewPager>(R.id.homeViewPager)
        // The adapter hands out the instances in fragmentList rather than creating new ones. That
        // lets the listeners below reach each page's view through fragmentList.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }

        }
        // All four pages stay alive, so their views exist when a tab is selected and
        // updatePagerHeight can measure them.
        viewPager.offscreenPageLimit = fragmentList.size
        requireView().findViewById<TabLayout>(R.id.ivHomeTabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.homeViewPager))
        requireView().findViewById<TabLayout>(R.id.ivHomeTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // Fits the pager to the newly selected page. A page whose view is still null is
                // skipped by updatePagerHeight.
                updatePagerHeight(fragmentList[tab!!.position].view)

            }

        })
        requireView().findViewById<ViewPager>(R.id.homeViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps tabId equal to the pager's current item, both on swipes and on tab taps.
                tabId = position
            }

        })
        // Runs on every layout pass of the tree, so the pager keeps following its current page as
        // that page's content changes size.
        requireView().findViewById<ViewPager>(R.id.homeViewPager).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var fragment = fragmentList[requireView().findViewById<ViewPager>(R.id.homeViewPager).currentItem].view
                updatePagerHeight(fragment)
            }


        })
    }

    // Fits the pager's height to the full content height of a page's view. It measures at the
    // view's current width with no height limit and writes the result to the pager's layout
    // params.
    private fun updatePagerHeight(view: View?) {
        if (view == null) {
            return
        }
        // Posting defers the measure until the view has been laid out and has a real width to
        // measure against.
        view.post(object : Runnable {
            override fun run() {
                val w = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
                val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(w, h)
                // The height is assigned only when it differs. The layout pass that the change
                // triggers calls this again, finds the heights equal and makes no further change.
                if (requireView().findViewById<ViewPager>(R.id.homeViewPager).layoutParams.height != view.measuredHeight) {
                    requireView().findViewById<ViewPager>(R.id.homeViewPager).let { pager ->
                        val layoutParams = requireView().findViewById<ViewPager>(R.id.homeViewPager).layoutParams
                        layoutParams.height = view.measuredHeight
                        pager.layoutParams = layoutParams
                    }
                }

            }

        })
    }

    // Wires the fixed buttons. Buttons 1–7 open the product list with that class id and the more
    // button uses 0, while ivHomeMore depends on the selected tab.
    private fun viewClick() {
        requireView().findViewById<LinearLayout>(R.id.llHomeBtnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(activity, SearchActivity::class.java))
            }

        })
        requireView().findViewById<ImageView>(R.id.ivNoticeMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, NoticeActivity::class.java)


                startActivity(intent)
            }

        })


        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(1)
            }

        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(2)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(3)
            }

        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(4)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(5)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct6).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(6)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnProduct7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(7)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeBtnMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goPage(0)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ivHomeMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tabs 0 and 3 open their own activities. Tabs 1 and 2 switch the host's bottom
                // navigation instead, so the host must be a MainActivity or the cast fails.
                when (tabId) {
                    0 -> {
                        val intent = (Intent(activity, BidActivity::class.java))
                        startActivity(intent)
                    }
                    1 -> {
                        (activity as MainActivity).selectBottomNavigationViewEx(2)
                    }
                    2 -> {
                        (activity as MainActivity).selectBottomNavigationViewEx(1)
                    }
                    3 -> {
                        val intent = (Intent(activity, CourseActivity::class.java))
                        startActivity(intent)
                    }
                }
            }
        })

    }

    // Opens the product list, passing the category under the "classId" extra. A value of 0 comes
    // from the more button.
    private fun goPage(classId: Int) {
        val intent = Intent(activity, ProductListActivity::class.java)
        intent.putExtra("classId", classId)
        startActivity(intent)
    }
}
