/*
 * Runs the manager's filter update as a suspend function, handing updateFilter an AnalyticsUser
 * built over the manager's storage.
 */
package ru.dalretra.mobile.domain.interactor.reportutils

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser

internal class ReportInteractorFilterManagerImplUpdateClosure2(
    private val manager: ReportInteractorFilterManagerImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val userSpace = AnalyticsUser(manager.storage)
        return manager.updateFilter(userSpace)
    }
}
