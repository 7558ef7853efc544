package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

/**
 * rows must stay sorted by compareRows, and value is the key that compareSections uses.
 */
abstract class SectionModel(
    val value: Comparable<Any>,
    var rows: MutableList<RowModel>
)
