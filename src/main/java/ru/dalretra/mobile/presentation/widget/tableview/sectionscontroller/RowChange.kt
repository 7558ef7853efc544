/*
 * Holds one planned row change: its section and row sort values, its kind, the row model, and its
 * positions before and after the batch.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

import tableview.IndexPath

internal class RowChange<T, RV, SV>(
    val newSection: Boolean,
    var sectionValue: SV,
    var rowValue: RV,
    var changeType: RowChangeType,
    var item: T,
    val oldIndexPath: IndexPath?,
    var newIndexPath: IndexPath?
)
