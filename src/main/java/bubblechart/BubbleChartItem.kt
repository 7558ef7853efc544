package bubblechart

import ru.dalretra.mobile.presentation.BaseView

/**
 * One bubble of the report bubble chart: the category it stands for (null for the no-data
 * bubble), its size weight, title, formatted amount, colour and icon name.
 */
data class BubbleChartItem(
    val id: Any?,
    val weight: Double,
    val title: String?,
    val value: String,
    val color: BaseView,
    val icon: String?,
)
