/*
 * Asks the interactor's provider state to refresh, with null for both arguments. The coroutine
 * scope is not used.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope

internal class BaseTimelineListInteractorRefreshClosure2(
    private val interactor: BaseTimelineListInteractor,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactor.providerState().refresh(null, null)
    }
}
