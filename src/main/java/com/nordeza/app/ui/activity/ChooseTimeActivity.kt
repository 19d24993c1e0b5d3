/*
 * Lets the user pick a year and month on two wheel pickers and returns the choice as a "yyyy-MM"
 * string. initView shows the current month in the label, then initWheel fills the wheels with
 * years 1900–2100 and months 1–12 and scrolls both to today. Each wheel listener updates its own
 * field and rebuilds the label from both fields. The right title button returns the label text
 * under "date" with CHOOSE_TIME_RESULT_CODE.
 */
package com.nordeza.app.ui.activity

import android.content.Intent
import com.blankj.utilcode.util.TimeUtils
import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import com.nordeza.app.widget.WheelPicker
import kotlinx.android.synthetic.main.activity_choose_time.*
import java.text.SimpleDateFormat
import java.util.Calendar

class ChooseTimeActivity : BaseActivity() {


    companion object {
        /**
         * Result code passed to setResult when the user confirms, so the caller can tell a
         * confirmed pick from a back press.
         */
        const val CHOOSE_TIME_RESULT_CODE = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_time
    }


    override fun initView() {
        tvTitleBarBtnRight.text = "完成"
        tvTitleBar.text = "选择时间"
        viewClick()
        // Same "yyyy-MM" shape that the wheel listeners later build by hand, e.g. "2024-03".
        val format = SimpleDateFormat("yyyy-MM")

        val now = TimeUtils.getNowString(format)
        tvActShowTime.text = now
        initWheel()
    }


    private fun viewClick() {
        ivTitleBarBtnBack.setOnClickListener {
            finish()
        }

        tvTitleBarBtnRight.setOnClickListener {
            val intent = Intent()
            // The shown label text is returned as is, so whatever the wheels last wrote is the
            // result.
            intent.putExtra("date", tvActShowTime.text.toString())
            setResult(CHOOSE_TIME_RESULT_CODE, intent)
            finish()
        }
    }


    /**
     * Both fields are seeded in initWheel before any scroll, because each listener reuses the
     * other wheel's current value.
     */
    private var chooseYear = 0
    private var chooseMonth = 0

    private fun initWheel() {
        val cal = Calendar.getInstance()


        val yearList = mutableListOf<Int>()

        for (year in 1900..2100) {
            yearList.add(year)
        }

        val monthList = mutableListOf<Int>()
        for (month in 1..12) {
            monthList.add(month)
        }

        wpActYear.setDataList(yearList)
        chooseYear = cal.get(Calendar.YEAR)
        // The wheel position is the year's offset from 1900, e.g. 2024 gives position 124.
        wpActYear.setCurrentPosition(yearList.indexOf(cal.get(Calendar.YEAR)))



        wpActMonth.setDataList(monthList)
        // Calendar.MONTH counts from 0, so adding 1 maps January to 1; the wheel position is then
        // month minus 1.
        chooseMonth = cal.get(Calendar.MONTH) + 1
        wpActMonth.setCurrentPosition(monthList.indexOf(cal.get(Calendar.MONTH) + 1))


        wpActYear.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelSelected(item: Any?, position: Int) {

                chooseYear = yearList[position]
                // %02d pads single-digit months, so March shows as "03" and the label keeps the
                // yyyy-MM shape.
                tvActShowTime.text = "$chooseYear-${String.format("%02d", chooseMonth)}"
            }
        })

        wpActMonth.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelSelected(item: Any?, position: Int) {

                chooseMonth = monthList[position]
                tvActShowTime.text = "$chooseYear-${String.format("%02d", chooseMonth)}"

            }

        })
    }

}
