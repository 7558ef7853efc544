/*
 * Read-only list of gaps between indices passed in order to add.
 */
package ru.dalretra.mobile.domain.interactor.prediction

class PeriodList(): AbstractList<Period2>() {
	private val periods = ArrayList<Period2>()

	private var lastIndex = -1
	private var lastCell: Pair<Int, Int>? = null

	override val size: Int get() = periods.size

	override fun contains(element: Period2) = super.contains(element)
	override fun get(index: Int): Period2 = periods[index]
	override fun indexOf(element: Period2) = super.indexOf(element)
	override fun lastIndexOf(element: Period2) = super.lastIndexOf(element)

	/**
	 * The first call only stores the index; for example, add(3) then add(10) appends Period2(7,
	 * 10, null, null).
	 */
	fun add(index: Int, cell: Pair<Int, Int>? = null) {
		if(lastIndex >= 0) {
			periods.add(Period2(index - lastIndex, index, lastCell, cell))
		}
		lastIndex = index
		lastCell = cell
	}
}
