/*
 * Suspend lambda object that finds where history starts. It builds a Period from the date
 * CashbackDateService returns for the interactor's user, or else falls back to the current date.
 */
package ru.dalretra.mobile.domain.interactor.periodpicker

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CashbackDateService

internal class PeriodPickerInteractorGetHistoryStartMonthClosure2(
    val interactor: PeriodPickerInteractor,
    val monthStartDay: Int
) : suspend CoroutineScope.() -> Period {
    override suspend fun invoke(scope: CoroutineScope): Period {
        val fetchResult = CashbackDateService.fetch(AnalyticsUser(interactor.user), null)
        return if (fetchResult != null) {
            // monthStartDay goes to both branches, so both Periods use the same start day for
            // their months.
            Period(fetchResult, monthStartDay)
        } else {
            // Without a stored date, history starts one month before the current period
            Period(interactor.currentDate, monthStartDay).shiftMonths(-1)
        }
    }
}
