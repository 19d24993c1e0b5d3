/*
 * Shows a bottom-anchored dialog with year, month and day wheels and reports the chosen date as
 * text when the user confirms. onCreate sets up the layout and the window, then wires the buttons
 * and the wheels. initWheel starts the three chosen fields at today's date. Its listeners keep the
 * day wheel's list in step with the selected year and month. The confirm handler reads those
 * shared fields: type 1 yields the year only, type 2 yields year-month, and any other value yields
 * year-month-day.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.nordeza.app.R

import java.util.ArrayList
import java.util.Calendar

/**
 * 时间选择
 */
class ChooseTimeDialog(context: Context, themeResId: Int, val type: Int = 3, val timeCallback: (time: String) -> Unit) : Dialog(context, themeResId) {
    //选中的年月日
    private var chooseYear = -1
    /**
     * These stay -1 until initWheel sets them from the current date; the confirm handler formats
     * whatever they hold at that moment.
     */
    private var chooseMonth = -1
    private var chooseDay = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_time)

        // Both of these rows are hidden every time the dialog is created.
        findViewById<LinearLayout>(R.id.llDctChooseTime).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llDctChooseTimeLine).apply {
            visibility = View.GONE
        }

        // The window is adjusted after setContentView: it sits at the bottom, spans the full
        // width, is 300dp tall (converted to pixels) and uses the bottom-sheet animation.
        window!!.setGravity(Gravity.BOTTOM)
        window!!.attributes = window!!.attributes.apply {
            this.width = WindowManager.LayoutParams.MATCH_PARENT
            this.height = ConvertUtils.dp2px(300f)
        }
        window!!.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)

        viewClick()
        initWheel()
    }

    /**
     * 初始化wheel
     */
    private fun initWheel() {
        // One Calendar snapshot of the current time supplies the starting year, month and day for
        // all three wheels.
        val instance = Calendar.getInstance()
        //年份
        val yearList = ArrayList<Int>()
        // The year range is fixed at 1900 through 2100 inclusive, which gives 201 entries.
        for (i in 1900..2100) {
            yearList.add(i)
        }
        //月份
        val monthList = ArrayList<Int>()
        for (i in 1..12) {
            monthList.add(i)
        }

        findViewById<WheelPicker>(R.id.wpDctYear).apply {
            setDataList(yearList)
            chooseYear = instance.get(Calendar.YEAR)
            setCurrentPosition(yearList.indexOf(instance.get(Calendar.YEAR)))
        }

        findViewById<WheelPicker>(R.id.wpDctMonth).apply {
            setDataList(monthList)
            // Calendar.MONTH counts from zero, so 1 is added to match monthList's values of 1 to
            // 12; in March MONTH is 2, which gives 3 at index 2.
            chooseMonth = instance.get(Calendar.MONTH) + 1
            setCurrentPosition(monthList.indexOf(instance.get(Calendar.MONTH) + 1))
        }

        findViewById<WheelPicker>(R.id.wpDctDay).apply {
            setDataList(monthList)
        }

        // Type 1 hides the month and day wheels, and type 2 hides only the day wheel; any other
        // value, including the default 3, keeps all three visible.
        when (type) {
            1 -> {
                findViewById<WheelPicker>(R.id.wpDctMonth).visibility = View.GONE
                findViewById<WheelPicker>(R.id.wpDctDay).visibility = View.GONE
            }
            2 -> {
                findViewById<WheelPicker>(R.id.wpDctDay).visibility = View.GONE
            }
        }

        //天数
        val dayList = getDayList(chooseYear, chooseMonth)
        // The day list is built only after chooseYear and chooseMonth are set, so its length
        // matches the current month, for example 30 entries in April.
        findViewById<WheelPicker>(R.id.wpDctDay).apply {
            setDataList(dayList)
            chooseDay = instance.get(Calendar.DATE)
            setCurrentPosition(dayList.indexOf(instance.get(Calendar.DATE)))
        }

        findViewById<WheelPicker>(R.id.wpDctYear).setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelSelected(item: Any?, position: Int) {
                // A year change affects the day wheel only through February: 2024 gives 29 days
                // and 2023 gives 28.
                chooseYear = yearList[position]

                findViewById<WheelPicker>(R.id.wpDctDay).apply {
                    val newDayList = getDayList(chooseYear, chooseMonth)
                    setDataList(newDayList)
                    // If the previously chosen day no longer exists, the wheel moves to the
                    // month's last day: with chooseDay 31 and a 30-day list, indexOf returns -1,
                    // so position 29 is used, which shows 30.
                    setCurrentPosition(if (newDayList.indexOf(chooseDay) == -1) newDayList.size - 1 else newDayList.indexOf(chooseDay))
                }
            }
        })

        findViewById<WheelPicker>(R.id.wpDctMonth).setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelSelected(item: Any?, position: Int) {
                // The day wheel is rebuilt the same way as for the year wheel, this time using the
                // new month.
                chooseMonth = monthList[position]

                findViewById<WheelPicker>(R.id.wpDctDay).apply {
                    val newDayList = getDayList(chooseYear, chooseMonth)
                    setDataList(newDayList)
                    setCurrentPosition(if (newDayList.indexOf(chooseDay) == -1) newDayList.size - 1 else newDayList.indexOf(chooseDay))
                }
            }
        })

        findViewById<WheelPicker>(R.id.wpDctDay).setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelSelected(item: Any?, position: Int) {
                // The item is the boxed Int from the day list, so it is cast straight to the day
                // number.
                chooseDay = item as Int
            }
        })
    }

    /**
     * [year]年[month]月的天数,用于显示
     */
    private fun getMaxDayByYearMonth(year: Int, month: Int): Int {
        // Day 1 is valid in every month, so setting the year and zero-based month with day 1
        // cannot roll over into the next month; getActualMaximum then gives that month's length,
        // for example 29 for 2024-02.
        val calendar = Calendar.getInstance()
        //将日期设置为1号
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Returns the numbers 1 up to the month's length, so the list has 28 to 31 entries.
     */
    private fun getDayList(chooseYear: Int, chooseMonth: Int): List<Int> {
        val dayList = ArrayList<Int>()
        for (i in 1..getMaxDayByYearMonth(chooseYear, chooseMonth)) {
            dayList.add(i)
        }
        return dayList
    }

    private fun viewClick() {
        findViewById<TextView>(R.id.tvDctCancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvDctNext).setOnClickListener {
            // The dialog is dismissed before the callback runs. Month and day are zero-padded to
            // two digits: type 2 with 2024 and 3 gives "2024-03", and the default type gives for
            // example "2024-03-05".
            dismiss()
            when (type) {
                1 -> timeCallback("${chooseYear}")
                2 -> timeCallback("${chooseYear}-${String.format("%02d", chooseMonth)}")
                else -> timeCallback("${chooseYear}-${String.format("%02d", chooseMonth)}-${String.format("%02d", chooseDay)}")
            }
        }
    }
}
