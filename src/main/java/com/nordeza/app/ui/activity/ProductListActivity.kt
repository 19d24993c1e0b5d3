/*
 * Shows a paged, filterable product list with a two-level category picker that narrows it. Every
 * search goes through requestList, which rebuilds the shared requestMap from the search box, the
 * hot toggle and classIds. Page 1 replaces the rows and later pages append to them. The picker
 * panel lists parent categories on the left and the current parent's children on the right. Each
 * parent's children are fetched once and cached in childClassList, whose elements are the same
 * objects shown in currentClassify. Submitting turns the selected children into classIds and
 * searches again, while reset restores the selection saved when the panel was opened.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.bean.ProductClassify
import com.nordeza.app.bean.ProductList
import com.nordeza.app.config.YJJConfig
import com.nordeza.app.expansion.setDrawableLeft
import com.nordeza.app.ui.adapter.ClassifyLeftAdapter
import com.nordeza.app.ui.adapter.ClassifyRightAdapter
import com.nordeza.app.ui.adapter.GoodsAdapter

class ProductListActivity : BaseActivity() {
    /**
     * 1 when the hot filter is on; only then is is_hot sent.
     */
    private var isHot = 0
    /**
     * Page of the next request; every caller sets requestMap["page"] to match before calling
     * requestList.
     */
    private var page = 1
    /**
     * Parent category of the last submitted filter, or the one passed in. Values below 1 mean
     * none, and the initial load and reset then select the first parent.
     */
    private var classId = -1
    /**
     * Values sent as class_id: one "parentId,childId" per selected child, or a single parent id.
     * The map holds this same list object, so changes to it show up in the next request.
     */
    private var classIds = mutableListOf<String>()
    private var selectedChildIds = mutableListOf<Int>()
    private var keywords = ""

    /**
     * Shared parameters for every product request; name, is_hot and class_id are rewritten before
     * each call so stale filters don't linger.
     */
    private val requestMap = mutableMapOf<String, Any>()
    private val dataList = mutableListOf<ProductList>()
    private val adapter = GoodsAdapter(R.layout.item_search_product, dataList)

    private var classList = mutableListOf<ProductClassify>()
    /**
     * Child lists keyed "pid_<parentId>", cached after the first fetch so returning to a parent
     * does not fetch again.
     */
    private val childClassList = mutableMapOf<String, MutableList<ProductClassify>>()
    /**
     * Parent whose children are on the right; set by getClassify and read by submit and the
     * right-item click.
     */
    private var currentId = -1
    private var currentClassify = mutableListOf<ProductClassify>()
    private val leftAdapter = ClassifyLeftAdapter(R.layout.item_classify_left, classList)
    private val rightAdapter = ClassifyRightAdapter(R.layout.item_classify_right, currentClassify)
    /**
     * Child ids that were selected when the panel was last opened; reset puts every cached child
     * back to exactly this set.
     */
    private var clickPreIds = mutableListOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_product_list
    }

    override fun initView() {
        classId = intent?.getIntExtra("classId", 0) ?: 0
        if (intent.hasExtra("keywords")) {
            keywords = intent.getStringExtra("keywords")!!
            findViewById<EditText>(R.id.etGoodsSearch).setText(keywords)
        }
        // These values are set before initSrl, so its first requestList carries page 1 and, when a
        // class id was passed in, class_id.
        requestMap["page"] = page.toString()
        if (classId > 0) {
            classIds.add("$classId")
        }
        requestMap["pageCount"] = YJJConfig.PAGE_COUNT.toString()
        if (classId > 0) {
            findViewById<TextView>(R.id.tvCategory).setDrawableLeft(R.mipmap.goods_category_selected,
                ConvertUtils.dp2px(5f)
            )
            findViewById<TextView>(R.id.tvCategory).setTextColor(resources.getColor(R.color.colorPrimaryDark, null))
        }

        // The dialog is already showing when requestList runs, so requestList does not show it a
        // second time.
        requestDialog.show()
        viewClick()
        initRv()
        initSrl()
        initRvLeft()
        initRvRight()

        launch({
            val map = mutableMapOf<String, String>()
            // An empty map fetches the top-level categories. The passed-in parent is marked
            // selected so that opening the panel loads its children.
            modelLoader.getProductsClassify(map)?.run {
                classList.addAll(this)
                forEach {
                    it.select = it.id == classId
                }
                if (classId < 1) {
                    classList[0].select = true
                }
                leftAdapter.notifyDataSetChanged()
            }
        }, {
            ToastUtils.showShort(it.msg)
        })
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rvAc).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rvAc).adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_default, findViewById<RecyclerView>(R.id.rvAc))
        // The tapped product's id and the item itself go to the detail screen; a tag tap below
        // does the same for its row, whatever the tag.
        adapter.setOnItemClickListener { adapter, _, i ->
            startActivity(Intent(mContext, ProductDetailActivity::class.java).also {
                it.putExtra("id", dataList[i].id)
                it.putExtra("data", dataList[i])
            })
        }
        adapter.setTagClickListener1(object : GoodsAdapter.TagClickListener {
            override fun onClick(position: Int, tagPosition: Int, text: String) {
                startActivity(Intent(mContext, ProductDetailActivity::class.java).also {
                    it.putExtra("id", dataList[position].id)
                    it.putExtra("data", dataList[position])
                })
            }
        })
    }

    private fun viewClick() {
        findViewById<ImageView>(R.id.ivAcBtnBack).setOnClickListener {
            finish()
        }

        findViewById<FrameLayout>(R.id.flCategoryBtn).setOnClickListener {
            // Snapshot taken before the panel opens, so a later reset can undo toggles made in it.
            clickPreIds.clear()
            if (childClassList.isNotEmpty()) {
                childClassList.forEach {
                    it.value.forEach { child ->
                        if (child.select) {
                            clickPreIds.add(child.id!!)
                        }
                    }
                }
            }

            buildAreaDialog()
        }

        findViewById<FrameLayout>(R.id.flHotBtn).setOnClickListener {
            // Flips the filter and its styling, then restarts from page 1 because the result set
            // changes.
            if (isHot == 1) {
                findViewById<TextView>(R.id.tvHot).setDrawableLeft(R.mipmap.goods_hot,
                    ConvertUtils.dp2px(5f)
                )
                findViewById<TextView>(R.id.tvHot).setTextColor(resources.getColor(R.color.color808080, null))
                isHot = 0
            } else {
                findViewById<TextView>(R.id.tvHot).setDrawableLeft(R.mipmap.goods_hot_selected,
                    ConvertUtils.dp2px(5f)
                )
                findViewById<TextView>(R.id.tvHot).setTextColor(resources.getColor(R.color.colorFF5733, null))
                isHot = 1
            }
            searchList()
        }

        findViewById<ImageView>(R.id.ivGoodsSearchBtn).setOnClickListener {
            searchList()
        }
        findViewById<EditText>(R.id.etGoodsSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchList()
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after the search starts.
            return@setOnEditorActionListener false
        }

        findViewById<TextView>(R.id.tvReset).setOnClickListener {
            reset()
        }
        findViewById<TextView>(R.id.tvBtnSubmit).setOnClickListener {
            classIds.clear()
            if (childClassList.isNotEmpty()) {
                // Each selected child category is sent as "parentId,childId"
                childClassList.forEach {
                    // Stripping the key prefix recovers the parent id; for example, key "pid_12"
                    // with selected child 34 gives "12,34".
                    val key = it.key.replace("pid_", "")
                    it.value.forEach { child ->
                        if (child.select) {
                            classIds.add("$key,${child.id}")
                        }
                    }
                }
            }

            // With no child picked, the whole current parent becomes the filter, e.g. "12".
            if (classIds.size == 0) {
                classIds.add("$currentId")
            }

            // Recording the submitted parent makes a later reset reselect it.
            classId = currentId
            findViewById<RelativeLayout>(R.id.llProductClassify).visibility = View.GONE
            clickPreIds.clear()
            searchList()
        }
        // A tap on the background acts like reset, but only while the panel is showing.
        findViewById<FrameLayout>(R.id.llProductClassifyBg).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.llProductClassify).visibility == View.VISIBLE) {
                reset()
            }
        }
    }

    private fun reset() {
        classList.forEach {
            // Reselects the parent of the last submitted filter, discarding an unsubmitted parent
            // change; with none submitted, the first parent, as on opening.
            it.select = it.id == classId
        }
        if (classId < 1 && classList.isNotEmpty()) classList[0].select = true
        leftAdapter.notifyDataSetChanged()

        // Ids are compared, so children of every cached parent, not only the visible one, go back
        // to the snapshot.
        if (childClassList.isNotEmpty()) {
            childClassList.forEach {
                it.value.forEach { child ->
                    child.select = clickPreIds.contains(child.id!!)
                }
            }
            rightAdapter.notifyDataSetChanged()
        }

        findViewById<RelativeLayout>(R.id.llProductClassify).visibility = View.GONE
    }

    private fun searchList() {
        // Every new search starts at page 1, so requestList clears the old rows.
        page = 1
        requestMap["page"] = page.toString()
        requestList()
    }

    private fun requestList() {
        if (!requestDialog.isShowing) {
            requestDialog.show()
        }
        launch({
            // The text box is read on each request, so refresh and load-more also use whatever is
            // typed at that moment.
            keywords = findViewById<EditText>(R.id.etGoodsSearch).text.toString().trim()
            requestMap["name"] = keywords

            if (isHot == 1) {
                requestMap["is_hot"] = "1"
            } else {
                requestMap.remove("is_hot")
            }

            if (classIds.size > 0) {
                requestMap["class_id"] = classIds
            } else {
                requestMap.remove("class_id")
            }

            val list = modelLoader.productList(requestMap)
            // Page 1 replaces the rows and later pages append. A null result adds nothing, leaving
            // the list empty on page 1.
            if (page == 1) {
                dataList.clear()
            }
            list?.let { dataList.addAll(it) }

            adapter.notifyDataSetChanged()
            requestDialog.dismiss()
            // Both indicators are finished whichever gesture started the load.
            findViewById<SmartRefreshLayout>(R.id.srlAc).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.srlAc).finishRefresh()
        }, {
            // A failed load-more takes its page back, so the next one asks for it again.
            if (page > 1) page--
            ToastUtils.showShort(it.msg)
            requestDialog.dismiss()
            findViewById<SmartRefreshLayout>(R.id.srlAc).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.srlAc).finishRefresh()
        })
    }

    private fun initSrl() {
        findViewById<SmartRefreshLayout>(R.id.srlAc).setOnRefreshListener {
            page = 1
            requestMap["page"] = page.toString()
            requestList()
        }
        findViewById<SmartRefreshLayout>(R.id.srlAc).setOnLoadMoreListener {
            // The page advances before the request; the failure handler rolls it back.
            page++
            requestMap["page"] = page.toString()
            requestList()
        }
        // Initial load, run once the listeners are in place.
        requestList()
    }

    private fun buildAreaDialog() {
        // Opens the panel only when it is hidden. The found flag limits the child fetch to the
        // first selected parent; with none selected, the right side keeps its current list.
        if (findViewById<RelativeLayout>(R.id.llProductClassify).visibility == View.GONE) {
            findViewById<RelativeLayout>(R.id.llProductClassify).visibility = View.VISIBLE

            var found = false
            classList.forEach {
                if (it.select) {
                    if (!found) {
                        found = true
                        getClassify(it.id!!)
                    }
                }
            }
        }
    }

    private fun getClassify(currentId: Int) {
        val cacheKey = "pid_$currentId"
        // Set before either branch, so the right-item click and submit address this parent's list.
        this.currentId = currentId
        if (!childClassList.containsKey(cacheKey)) {
            requestDialog.show()
            launch({
                val map = mutableMapOf("pid" to "$currentId")
                currentClassify.clear()
                modelLoader.getProductsClassify(map)?.run {
                    // The cache entry is created only on a non-null result, so a failed or null
                    // fetch is retried the next time this parent is chosen.
                    childClassList[cacheKey] = mutableListOf()
                    forEach {
                        // selectedChildIds holds every child id toggled on under any parent, so a newly
                        // loaded child list shows earlier picks.
                        it.select = selectedChildIds.contains(it.id)
                    }
                    // Both lists receive the same objects, so a toggle made through
                    // currentClassify also marks the cached copy.
                    childClassList[cacheKey]?.addAll(this)
                    currentClassify.addAll(this)
                }
                rightAdapter.notifyDataSetChanged()
                requestDialog.dismiss()
            }, {
                ToastUtils.showShort(it.msg)
                requestDialog.dismiss()
            })
        } else {
            currentClassify.clear()
            // Copying from the cache keeps positions aligned with childClassList, which the
            // right-item click relies on when it indexes both.
            currentClassify.addAll(childClassList[cacheKey]!!)
            rightAdapter.notifyDataSetChanged()
        }
    }

    private fun initRvLeft() {
        findViewById<RecyclerView>(R.id.rvClassify).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rvClassify).adapter = leftAdapter

        leftAdapter.setOnItemClickListener { adapter, view, position ->
            if (!classList[position].select) {
                classList.forEachIndexed { index, classify ->
                    classify.select = index == position
                }
                leftAdapter.notifyDataSetChanged()
                currentClassify.clear()
                getClassify(classList[position].id!!)
            }
        }
    }

    private fun initRvRight() {
        // Children are laid out in a two-column grid.
        findViewById<RecyclerView>(R.id.rvRight).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.rvRight).adapter = rightAdapter
        rightAdapter.setEmptyView(R.layout.layout_rv_default, findViewById<RecyclerView>(R.id.rvRight))

        rightAdapter.setOnItemClickListener { _, _, position ->
            currentClassify[position].select = !currentClassify[position].select
            // Writes the same value into the cache entry at the same position; both lists share
            // order because they were filled from one source.
            childClassList["pid_${currentId}"]?.get(position)?.select = currentClassify[position].select
            if (currentClassify[position].select) {
                // selectedChildIds is kept in step, so children loaded later under any parent show
                // this pick.
                selectedChildIds.add(currentClassify[position].id!!)
            } else {
                selectedChildIds.remove(currentClassify[position].id!!)
            }
            rightAdapter.notifyDataSetChanged()
        }
    }
}
