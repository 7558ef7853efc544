/*
 * Base for a row: its sort value and the item it shows.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

abstract class RowModel<V : Comparable<V>, I>(
    val value: V,
    var item: I
)
