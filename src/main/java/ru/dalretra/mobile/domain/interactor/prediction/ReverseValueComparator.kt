/*
 * Orders scored items by amount.sum, largest first.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import prediction.ScoredItem

class ReverseValueComparator : Comparator<ScoredItem> {
	override fun compare(o1: ScoredItem, o2: ScoredItem) = compareValues(o2.amount.sum, o1.amount.sum)
}
