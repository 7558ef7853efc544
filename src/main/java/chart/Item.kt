/*
 * Immutable data class holding one chart entry, whose equality, hashing and copy derive from all
 * ten constructor properties.
 */
package chart

import ru.dalretra.mobile.presentation.BaseView

data class Item(
    val id: Any?,
    val weight: Double,
    val startAngle: Double,
    val endAngle: Double,
    val innerRadius: Double,
    val outerRadius: Double,
    val value: String?,
    val color: BaseView,
    val icon: String?,
    val items: List<Any>
)
