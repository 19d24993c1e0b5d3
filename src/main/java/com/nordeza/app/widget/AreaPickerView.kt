/*
 * Shows a bottom-anchored dialog that lets the user drill down through a tree of LoginAreaBean
 * items, one level per page, with a TabLayout bound to a ViewPager. Each level is a ViewBean kept
 * in viewBeanMap under its page index. addView builds a page, rebuilds the pager and tabs, and
 * wires the list click. A click trims all deeper pages and highlights the choice. It then opens
 * the next level with the item's children, or, when there are none or the level limit is reached,
 * joins every page's choice into a code string and an address string for OnAddressResultCallBack
 * and dismisses.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.nordeza.app.R
import com.nordeza.app.bean.LoginAreaBean
import java.util.LinkedHashMap

class AreaPickerView : Dialog {
    private var onAddressResultCallBack: OnAddressResultCallBack? = null
    private val loginAreaBeans: MutableList<LoginAreaBean> = mutableListOf()
    /**
     * Maximum number of pages: when the page index plus one equals it, a click ends the pick. A
     * value of zero or below never matches, so depth then stops only where children is null.
     */
    private var level = 3
    private var viewBeanMap: LinkedHashMap<Int, ViewBean>? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Zero hides the whole-range button in onCreate; any other value shows it.
     */
    private var haveAll = 0

    /**
     * Leaves the list empty, level at 3 and haveAll at 0, so the dialog opens with an empty first
     * page.
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, themeResId: Int, loginAreaBeans: List<LoginAreaBean>) : super(context, themeResId) {
        this.loginAreaBeans.addAll(loginAreaBeans)
    }

    constructor(
        context: Context,
        themeResId: Int,
        loginAreaBeans: List<LoginAreaBean>,
        level: Int,
        haveAll: Int
    ) : super(context, themeResId) {
        this.loginAreaBeans.addAll(loginAreaBeans)
        this.level = level
        this.haveAll = haveAll
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(
        context,
        cancelable,
        cancelListener
    ) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_area_pickerview)
        val window = window
        val tv_btn = findViewById<TextView>(R.id.tv_btn)
        tv_btn.visibility = if (haveAll == 0) View.GONE else View.VISIBLE
        // Reports an empty code with the fixed whole-range label. The callback must be set before
        // this tap, since it is dereferenced with !!.
        tv_btn.setOnClickListener {
            onAddressResultCallBack!!.resultCallBack("", "全部")
            dismiss()
        }
        window!!.setGravity(Gravity.BOTTOM) //设置显示在屏幕底部
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT //dialog的宽设置为match_parent为整屏宽
        window.attributes = lp//属性生效
        window.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
        tabLayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewpager)

        // The map must exist, and tabLayout and viewPager must already be found, before
        // addView(0), which dereferences all three.
        viewBeanMap = LinkedHashMap<Int, ViewBean>()
        addView(0)
        val viewBean = viewBeanMap!![0]
        // The list holds the caller's bean objects, so highlight flags left from an earlier use
        // are cleared before showing them.
        for (loginAreaBean in loginAreaBeans) {
            loginAreaBean.select = false
        }
        // The page's adapter wraps this same list object, so filling it and notifying is enough to
        // show the items.
        viewBean!!.loginAreaBeans!!.addAll(loginAreaBeans)
        viewBean.listAdapter!!.notifyDataSetChanged()
    }

    /**
     * Creates the page for depth index and stores it in viewBeanMap. It then builds a new pager
     * adapter from the whole map and rebinds the tabs, so a tab exists for every page before the
     * new one is selected.
     */
    private fun addView(index: Int) {
        val regionBeans = mutableListOf<LoginAreaBean>()
        val view = LayoutInflater.from(context).inflate(R.layout.layout_recyclerview, null, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // regionBeans is shared between the adapter and the ViewBean; later code fills this page
        // through viewBean.loginAreaBeans.
        val listAdapter = ListAdapter(R.layout.item_address, regionBeans)
        recyclerView.adapter = listAdapter

        val viewBean = ViewBean()
        viewBean.listAdapter = listAdapter
        viewBean.loginAreaBeans = regionBeans
        // Placeholder tab title, replaced by the picked item's areaName once something on this
        // page is clicked.
        viewBean.titleContent = "请选择"
        viewBean.view = view
        viewBeanMap!!.put(index, viewBean)
        viewPagerAdapter = ViewPagerAdapter(viewBeanMap!!)
        viewPager!!.adapter = viewPagerAdapter
        tabLayout!!.setupWithViewPager(viewPager)
        tabLayout!!.getTabAt(index)!!.select()
        listAdapter.setOnItemClickListener { adapter, _, position ->
            //先将current以后的都删除
            val iterator = viewBeanMap!!.entries.iterator()
            // Keys run 0..n in insertion order, so dropping those above index leaves pages
            // 0..index. This keeps keys equal to pager positions, as ViewPagerAdapter needs.
            while (iterator.hasNext()) {
                val item = iterator.next()
                val key = item.key
                if (key > index) {
                    iterator.remove()
                }
            }
            for (loginAreaBean in regionBeans) {
                loginAreaBean.select = false
            }
            regionBeans[position].select = true
            // The result builder reads selectPosition, and pages still at -1 are skipped.
            viewBean.selectPosition = position
            adapter.notifyDataSetChanged()
            viewBean.titleContent = regionBeans[position].areaName
            // Rebinding recreates the tabs so the new title shows; notifying the pager lets it
            // drop the removed pages.
            tabLayout!!.setupWithViewPager(viewPager)
            viewPagerAdapter!!.notifyDataSetChanged()
            val children = regionBeans[position].children
            if (children == null) {
                //如果获取不到下级数据了，就组成地区跟id的ID返回去
                val codeBuffer = StringBuffer()
                val addressBuffer = StringBuffer()
                // LinkedHashMap iterates in insertion order, which matches depth, so parts join
                // top-down and page 0 adds no leading space. For picks with ids a then b and names
                // X then Y, code is "a b" and address is "X Y".
                viewBeanMap!!.entries.forEach { entry ->
                    val entryKey = entry.key
                    val value = entry.value
                    if (value.selectPosition != -1) {
                        if (entryKey == 0) {
                            addressBuffer.append(value.loginAreaBeans!![value.selectPosition].areaName)
                            codeBuffer.append(value.loginAreaBeans!![value.selectPosition].areaId)
                        } else {
                            addressBuffer.append(" " + value.loginAreaBeans!![value.selectPosition].areaName)
                            codeBuffer.append(" " + value.loginAreaBeans!![value.selectPosition].areaId)
                        }
                    }
                }
                // When nothing was collected the callback is skipped, but the dialog still closes.
                if (!TextUtils.isEmpty(codeBuffer.toString())) {
                    onAddressResultCallBack!!.resultCallBack(codeBuffer.toString(), addressBuffer.toString())
                }
                dismiss()
                return@setOnItemClickListener
            } else {
                // With level 3, a click on page index 1 still adds page 2, while a click on page
                // index 2 ends the pick here.
                if (index + 1 != level)
                    addView(index + 1)
                else {
                    //如果已经加到设置的最大层级了，就组成地区跟id的ID返回去
                    val codeBuffer = StringBuffer()
                    val addressBuffer = StringBuffer()
                    // Joins the selections the same way as the no-children branch.
                    viewBeanMap!!.entries.forEach { entry ->
                        val entryKey = entry.key
                        val value = entry.value
                        if (value.selectPosition != -1) {
                            if (entryKey == 0) {
                                addressBuffer.append(value.loginAreaBeans!![value.selectPosition].areaName)
                                codeBuffer.append(value.loginAreaBeans!![value.selectPosition].areaId)
                            } else {
                                addressBuffer.append(" " + value.loginAreaBeans!![value.selectPosition].areaName)
                                codeBuffer.append(" " + value.loginAreaBeans!![value.selectPosition].areaId)
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(codeBuffer.toString())) {
                        onAddressResultCallBack!!.resultCallBack(codeBuffer.toString(), addressBuffer.toString())
                    }
                    dismiss()
                    return@setOnItemClickListener
                }
            }
            // Reached only after addView(index + 1) above. The new page stays empty until the
            // children are copied in, with their highlight flags cleared first.
            val viewBean = viewBeanMap!![index + 1]
            for (loginAreaBean in children!!) {
                loginAreaBean.select = false
            }
            viewBean!!.loginAreaBeans!!.addAll(children)
            viewBean.listAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Returns the dialog so the call can be chained after construction.
     */
    fun setOnAddressResultCallBack(onAddressResultCallBack: OnAddressResultCallBack?): AreaPickerView {
        this.onAddressResultCallBack = onAddressResultCallBack
        return this
    }

    fun interface OnAddressResultCallBack {
        fun resultCallBack(code: String, address: String)
    }

    class ViewBean {
        var titleContent: String? = null            //viewpager中对应的title

        var view: View? = null

        var listAdapter: ListAdapter? = null

        var loginAreaBeans: MutableList<LoginAreaBean>? = null       //listAdapter数据源

        /**
         * Stays -1 until an item on this page is clicked; pages still at -1 add nothing to the
         * result.
         */
        var selectPosition = -1                        //选中的位置
    }

    /**
     * Serves one page per ViewBean and looks pages up with the position as the map key, so keys
     * must stay contiguous from 0.
     */
    class ViewPagerAdapter(private val viewBeanMap: LinkedHashMap<Int, ViewBean>) :
        PagerAdapter() {

        override fun getCount(): Int {
            return viewBeanMap.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return viewBeanMap[position]?.titleContent
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The page view itself is returned as the key object, and isViewFromObject matches it
            // by identity.
            container.addView(viewBeanMap[position]?.view)
            Log.e("AreaPickView", "------------instantiateItem")
            return viewBeanMap[position]?.view
                ?: throw TypeCastException("null cannot be cast to non-null type kotlin.Any")
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(viewBeanMap[position]?.view)
            Log.e("AreaPickView", "------------destroyItem")
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Draws each area name and tints it with a highlight colour when its select flag is set.
     */
    class ListAdapter(layoutResId: Int, data: MutableList<LoginAreaBean>) :
        BaseQuickAdapter<LoginAreaBean, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: LoginAreaBean) {
            helper.setText(R.id.textview, item.areaName)
            if (item.select)
                helper.setTextColor(R.id.textview, Color.parseColor("#FFA032"))
            else
                helper.setTextColor(R.id.textview, Color.parseColor("#444444"))
        }
    }
}
