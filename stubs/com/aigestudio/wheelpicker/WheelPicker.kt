// Stand-in for the wheel picker library (cn.aigestudio.wheelpicker is not served): a NumberPicker
// showing the data as its values, with the members the app calls.
package com.aigestudio.wheelpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

open class WheelPicker(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    /** The app's listener: onWheelScrolled takes offsets, onWheelScrollStateChanged states, onWheelSelected positions. */
    interface OnWheelChangeListener {
        fun onWheelScrolled(offset: Int)
        fun onWheelScrollStateChanged(state: Int)
        fun onWheelSelected(position: Int)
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
    fun setSelectedItemPosition(position: Int, animated: Boolean) {
        value = position.coerceIn(minValue, maxValue)
    }

    fun setOnWheelChangeListener(listener: OnWheelChangeListener?) {
        setOnValueChangedListener { _, _, position -> listener?.onWheelSelected(position) }
        setOnScrollListener { _, state -> listener?.onWheelScrollStateChanged(state) }
    }
}
