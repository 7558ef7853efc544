/*
 * Fixed-width list view of one prediction matrix row, with one PredictionCell per matrix column.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import kotlin.math.abs

internal class PredictionRow : AbstractMutableList<Any>() {
	companion object {
		/**
		 * The row takes its width from matrix.columnCount.
		 */
		fun create(matrix: PredictionMatrix) = PredictionRow().apply {
			this.matrix = matrix
			columns = Array(matrix.columnCount) { PredictionCell() }
		}
	}

	private var matrix: PredictionMatrix? = null
	lateinit var columns: Array<PredictionCell>
	var sum: Double = 0.0
	var count: Int = 0

	override val size: Int
		get() = columns.size

	/**
	 * Computed on first read and not recomputed if sum changes later.
	 */
	val absSum by lazy { abs(sum) }


	override fun add(index: Int, element: Any) {
		TODO("not implemented")
	}

	override fun get(index: Int): PredictionCell = columns[index]

	override fun removeAt(index: Int): PredictionCell {
		TODO("not implemented")
	}

	/**
	 * Returns the cell that was in place before the call.
	 */
	override fun set(index: Int, element: Any): PredictionCell {
		val was = columns[index]
		when (element) {
			"noValue", "addedValue" ->
				columns[index] = PredictionCell(PredictionCell.State.valueOf((element as String).replace(Regex("([A-Z])"), "_$1").uppercase()))
			else ->
				with(columns[index]) {
					// Any other value must be an Int; it is added to the existing cell, and an
					// empty cell is marked NOT_PROCESSED.
					if (state == PredictionCell.State.NO_VALUE) {
						state = PredictionCell.State.NOT_PROCESSED
					}
					items.add(element as Int)
				}
		}
		return was
	}
}
