/*
 * Feeds a ListView a list of strings, one per row, using the item_area_right layout. It recycles
 * row views with the holder-in-tag pattern, so each row's TextView is looked up only once. Item
 * ids are simply positions.
 */
package com.nordeza.app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.nordeza.app.R

class AreaRightAdapter(private var context: Context, itemList: ArrayList<String>) : BaseAdapter() {
    private var itemList: ArrayList<String>? = itemList

    /**
     * A fresh row is inflated and tagged with its holder; a recycled row reuses the holder from
     * its tag, so the view lookup happens once per row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var holder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_area_right, null)
            holder = ViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // A null list yields empty text instead of failing.
        holder.tvItem.text = itemList?.get(position) ?: ""
        return convertView
    }

    override fun getItem(position: Int): Any {
        return itemList?.get(position)!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return itemList?.size!!
    }

    class ViewHolder {
        var view: View
        var tvItem: TextView

        /**
         * Caches the row's TextView so rebinding avoids another findViewById.
         */
        constructor(view: View) {
            this.view = view
            tvItem = view.findViewById(R.id.tv_lv_right_item)
        }
    }
}
