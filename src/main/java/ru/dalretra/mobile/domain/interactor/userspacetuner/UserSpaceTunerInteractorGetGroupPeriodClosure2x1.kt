/*
 * Suspend function object that builds a Period from the interactor's start date to the
 * repository's end date, matching the default group period.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope

internal class UserSpaceTunerInteractorGetGroupPeriodClosure2x1(
    private val interactor: UserSpaceTunerInteractor,
) : suspend (CoroutineScope) -> Period {

    override suspend fun invoke(scope: CoroutineScope): Period {
        val startDate = interactor.startDate
        // The end date is fetched from the repository on every invocation.
        val endDate = interactor.repository.endDate()
        return Period(
            startDate,
            endDate,
        )
    }
}
