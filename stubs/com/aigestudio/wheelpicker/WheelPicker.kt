// Stand-in for the wheel picker library (cn.aigestudio.wheelpicker is not served): a NumberPicker
// showing the data as its values, with the members the app calls.
package com.aigestudio.wheelpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

open class WheelPicker(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    /** The app's listener: a and b take scroll offsets and states, c the position selected. */
    interface OnWheelChangeListener {
        fun a(value: Int)
        fun b(value: Int)
        fun c(position: Int)
    }

    var data: List<Any> = emptyList()
        set(value) {
            field = value
            displayedValues = null
            minValue = 0
            maxValue = maxOf(value.size - 1, 0)
            if (value.isNotEmpty()) displayedValues = value.map { it.toString() }.toTypedArray()
        }

    val currentItemPosition: Int get() = value

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /** Selects the position; the wheel has no animation here. */
    fun k(position: Int, animated: Boolean) {
        value = position.coerceIn(minValue, maxValue)
    }

    fun setOnWheelChangeListener(listener: OnWheelChangeListener?) {
        setOnValueChangedListener { _, _, position -> listener?.c(position) }
        setOnScrollListener { _, state -> listener?.b(state) }
    }
}
