/*
 * Suspend lambda object that reads the month start day from the interactor's startDayStore and
 * returns it unchanged.
 */
package ru.dalretra.mobile.domain.interactor.periodpicker

import kotlinx.coroutines.CoroutineScope

internal class PeriodPickerInteractorGetMonthStartDayClosure2(
    val interactor: PeriodPickerInteractor
) : suspend CoroutineScope.() -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return interactor.startDayStore.monthStartDay()
    }
}
