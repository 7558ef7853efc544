package barchart

/**
 * One bar of the report bar chart: its label, its height as a share of the tallest bar (0..1),
 * and whether it is drawn as negative.
 */
data class BarChartItem(
    val index: Int,
    val label: String,
    val value: Double,
    val isNegative: Boolean,
)
