/*
 * A ListView that works as a one-column picker: setDataList shows the items with the platform's
 * activated row layout and keeps the list, setCurrentPosition checks a row and scrolls to it, and
 * each tap passes the tapped item and its position to the registered listener.
 */
package com.nordeza.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * 滚轮选择：一列数据，点选一项即选中并回调 onWheelSelected
 */
class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {

    /**
     * Kept alongside the adapter so that a click's position maps back to the very item object that
     * was passed in.
     */
    private var dataList: List<Any?> = emptyList()
    private var listener: OnWheelChangeListener? = null

    init {
        choiceMode = CHOICE_MODE_SINGLE
        setOnItemClickListener { _, _, position, _ ->
            listener?.onWheelSelected(dataList[position], position)
        }
    }

    fun setDataList(list: List<Any?>) {
        dataList = list
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_activated_1, list)
    }

    fun setCurrentPosition(position: Int) {
        setItemChecked(position, true)
        setSelection(position)
    }

    fun setOnWheelChangeListener(listener: OnWheelChangeListener) {
        this.listener = listener
    }

    interface OnWheelChangeListener {
        fun onWheelSelected(item: Any?, position: Int)
    }
}
