// Stand-in for the wheel picker library's day wheel (see WheelPicker): the days of a month.
package com.aigestudio.wheelpicker.widgets

import android.content.Context
import android.util.AttributeSet
import com.aigestudio.wheelpicker.WheelPicker
import java.util.Calendar

class WheelDayPicker(context: Context, attrs: AttributeSet? = null) : WheelPicker(context, attrs) {
    var year: Int = Calendar.getInstance().get(Calendar.YEAR)
        private set
    /** One-based, as setYearAndMonth takes it. */
    var month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
        private set

    val currentDay: Int get() = currentItemPosition + 1

    init {
        setYearAndMonth(year, month)
    }

    /** Shows the days of the month (one-based) of the year, keeping the day selected where it exists. */
    fun setYearAndMonth(year: Int, month: Int) {
        this.year = year
        this.month = month
        val days = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val position = currentItemPosition
        data = (1..days).toList()
        setSelectedItemPosition(position, false)
    }
}
