/*
 * Suspend callable that returns the month start day read from the interactor's settings.
 */
package ru.dalretra.mobile.domain.interactor.dashboard.assistantwidget

import kotlinx.coroutines.CoroutineScope

internal class AssistantWidgetInteractorFetchStatusMonthStartDayClosure2x1(
    private val interactor: AssistantWidgetInteractor
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return interactor.settings.monthStartDay()
    }
}
