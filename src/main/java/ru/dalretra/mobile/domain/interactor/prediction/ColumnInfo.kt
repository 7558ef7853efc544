/*
 * Record for one column: its index, a mutable added count and an optional start row.
 */
package ru.dalretra.mobile.domain.interactor.prediction

internal data class ColumnInfo(
		val column: Int,
		var added: Int,
		var startRow: Int? = null
)
