// Stand-in for the wheel picker library's year wheel (see WheelPicker): the years from yearStart to yearEnd.
package com.aigestudio.wheelpicker.widgets

import android.content.Context
import android.util.AttributeSet
import com.aigestudio.wheelpicker.WheelPicker

class WheelYearPicker(context: Context, attrs: AttributeSet? = null) : WheelPicker(context, attrs) {
    var yearStart: Int = 1000
        set(value) { field = value; data = (value..yearEnd).toList() }
    var yearEnd: Int = 3000
        set(value) { field = value; data = (yearStart..value).toList() }

    val currentYear: Int get() = yearStart + currentItemPosition
}
