package com.nordeza.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a ViewPager tied to a TabLayout; the titles can be changed later (e.g. with counts).
 */
class AdapterTopPager(
    fm: FragmentManager,
    private val fragmentList: List<Fragment>,
    private val titleList: MutableList<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    override fun getPageTitle(position: Int): CharSequence = titleList[position]

    fun setPageTitle(position: Int, title: String) {
        titleList[position] = title
        notifyDataSetChanged()
    }
}
