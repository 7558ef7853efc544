package piechart

import ru.dalretra.mobile.presentation.BaseView

/**
 * One slice of a report pie chart: its share of the whole, its arc in radians, its ring as
 * fractions of the chart radius, the legend (icon name and subtitle), its colour and the slices
 * nested in it.
 */
data class PieChartItem(
    val id: Any?,
    val value: Double,
    val startAngle: Double,
    val endAngle: Double,
    val innerRadius: Double,
    val outerRadius: Double,
    val label: String?,
    val color: BaseView,
    val legendSubtitle: String?,
    val children: List<PieChartItem>,
)
