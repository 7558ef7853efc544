/*
 * Holds the shared list of prediction methods and a month-shift helper for dates.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByFreePeriod
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonthDayTotals
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonthDays
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonthlyPayments
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonths
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByWeekdayTotals
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByWeekdays
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByWeeks
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionMethod2
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder

/**
 * Each read builds a new array of fresh instances in a fixed order, so no method state carries
 * over between reads; PredictionByMonthDays appears twice, once with default arguments and once
 * with 1.
 */
internal val predictionMethods: Array<PredictionMethod2> get() {
	return arrayOf(
		PredictionByWeekdays(),
		PredictionByMonthDays(),
		PredictionByWeekdayTotals(),
		PredictionByMonthDayTotals(),
		PredictionByMonthDays(1),
		PredictionByWeeks(),
		PredictionByMonths(),
		PredictionByFreePeriod(),
		PredictionByMonthlyPayments()
	)
}

/**
 * Shifts the date by whole calendar months through a DateBuilder and returns the built date.
 */
fun PlatformDate.plusMonths(months: Int): PlatformDate = toDateBuilder().run {
	add(DateBuilder.month, months)
	toDate()
}
