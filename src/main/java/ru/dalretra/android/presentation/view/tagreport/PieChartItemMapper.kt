/*
 * Converts a chart node from the shared model into a pie chart widget slice: it copies angles and
 * radii, resolves the color against the given Context and maps child nodes into nested slices.
 */
package ru.dalretra.android.presentation.view.tagreport

import android.content.Context
import piechart.PieChartItem as ChartNode
import colors.resolve
import ru.dalretra.android.widget.PieChart

object PieChartItemMapper {

    fun toChartItem(item: ChartNode, context: Context): PieChart.Slice = PieChart.Slice().also {
        it.id = item.id
        it.startAngle = item.startAngle
        it.endAngle = item.endAngle
        it.innerRadius = item.innerRadius.toFloat()
        it.outerRadius = item.outerRadius.toFloat()
        it.color = item.color.resolve(context)

        // The mapper calls itself for each child, so the recursion ends at nodes with no children,
        // whose slices get an empty items array.
        it.items = item.children.map { child -> toChartItem(child, context) }.toTypedArray()
        it.legend = PieChart.Slice.SliceLegend(item.label, item.legendSubtitle.orEmpty())
    }
}
