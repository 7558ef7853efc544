/*
 * Suspend function object that returns a Period running from the interactor's start date to the
 * repository's end date, read afresh each call.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope

internal class UserSpaceTunerInteractorGetDefaultGroupPeriodClosure2(
    private val interactor: UserSpaceTunerInteractor,
) : suspend (CoroutineScope) -> Period {

    override suspend fun invoke(scope: CoroutineScope): Period = Period(
        interactor.startDate,
        interactor.repository.endDate(),
    )
}
