/*
 * Orders pairs by their Int second value, largest first.
 */
package ru.dalretra.mobile.domain.interactor.prediction

class ReverseSecondComparator() : Comparator<Pair<*, Int>> {
	override fun compare(o1: Pair<*, Int>, o2: Pair<*, Int>) =
			compareValues(o2.second, o1.second)
}
