package com.nordeza.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * 滚轮选择：shows the items of [setDataList] on a NumberPicker wheel; the listener hears the item
 * and position the user turns to (not positions set by [setCurrentPosition]).
 */
class WheelPicker(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {
    private var dataList: List<Any?> = listOf()

    fun setDataList(dataList: List<Any?>) {
        this.dataList = dataList
        // Cleared first: the old labels may be fewer than the new range.
        displayedValues = null
        minValue = 0
        maxValue = dataList.size - 1
        displayedValues = dataList.map { it.toString() }.toTypedArray()
    }

    fun setCurrentPosition(position: Int) {
        value = position
    }

    fun setOnWheelChangeListener(listener: OnWheelChangeListener) {
        setOnValueChangedListener { _, _, position -> listener.onWheelSelected(dataList[position], position) }
    }

    interface OnWheelChangeListener {
        fun onWheelSelected(item: Any?, position: Int)
    }
}
