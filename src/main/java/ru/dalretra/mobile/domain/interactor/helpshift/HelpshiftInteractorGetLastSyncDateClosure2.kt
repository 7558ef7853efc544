/*
 * Returns the system data service's last sync date, or null when that service reports none.
 */
package ru.dalretra.mobile.domain.interactor.helpshift

import kotlinx.coroutines.CoroutineScope

internal class HelpshiftInteractorGetLastSyncDateClosure2(
    private val interactor: HelpshiftInteractor
) : suspend (CoroutineScope) -> Long? {

    override suspend fun invoke(scope: CoroutineScope): Long? = interactor.systemDataService.lastSyncDate()
}
