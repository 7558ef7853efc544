/*
 * Orders scored payments by amount.sum, smallest first.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import prediction.ScoredPayment

class ValueComparator : Comparator<ScoredPayment> {
	override fun compare(o1: ScoredPayment, o2: ScoredPayment) =
			compareValues(o1.amount.sum, o2.amount.sum)
}
