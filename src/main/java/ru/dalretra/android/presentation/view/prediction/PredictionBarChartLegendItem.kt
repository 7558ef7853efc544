/*
 * Shows one legend entry of the prediction bar chart, a tag title and its formatted amount, in a
 * vertical layout inflated into this view. The title color comes from the
 * PredictionBarChartLegendItem_color XML attribute and falls back to the accent color. setItem
 * fills both texts each time the chart assigns a new group.
 */
package ru.dalretra.android.presentation.view.prediction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.core.content.ContextCompat

import app.binding2.PredictionWidgetChartLegendItemBinding

import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.platform.Decimal

class PredictionBarChartLegendItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var binding: PredictionWidgetChartLegendItemBinding? = null
    private val getBinding: PredictionWidgetChartLegendItemBinding
        inline get() = binding!!

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(attrs: AttributeSet?) {
        orientation = VERTICAL
        binding = PredictionWidgetChartLegendItemBinding.inflate(LayoutInflater.from(context), this)
        // Without XML attributes, the title keeps the color set in the inflated layout.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.PredictionBarChartLegendItem, 0, 0)
            val color = ta.getColor(
                R.styleable.PredictionBarChartLegendItem_PredictionBarChartLegendItem_color,
                ContextCompat.getColor(context, R.color.accent)
            )
            getBinding.tagTitle.setTextColor(color)
            // The TypedArray is recycled after the color has been read, since it must not be used
            // afterwards.
            ta.recycle()
        }
    }

    fun setItem(data: PredictionBarChartItem) {
        getBinding.tagTitle.text = data.tag
        getBinding.tagSum.text = data.amount.format(Decimal(1), locale = ZenUtils.getPlatformLocale())
    }
}
