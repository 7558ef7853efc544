/*
 * Immutable item record: untyped id, weight, optional title and icon, and a color view.
 */
package app.items

import ru.dalretra.mobile.presentation.BaseView

data class Item(
    val id: Any?,
    val weight: Double,
    val title: String?,
    val value: String,
    val color: BaseView,
    val icon: String?
)
