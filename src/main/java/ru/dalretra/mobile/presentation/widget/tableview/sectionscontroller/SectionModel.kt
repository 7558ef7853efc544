/*
 * Base for a section: its sort value and its mutable rows.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

abstract class SectionModel<V : Comparable<V>, R>(
    val value: V,
    var rows: MutableList<R>
)
