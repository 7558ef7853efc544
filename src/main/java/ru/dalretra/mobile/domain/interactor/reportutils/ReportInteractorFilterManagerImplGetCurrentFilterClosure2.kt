/*
 * Reads the current report filter as a suspend function: it builds an AnalyticsUser over the
 * manager's storage and returns manager.currentFilter for it.
 */
package ru.dalretra.mobile.domain.interactor.reportutils

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ReportFilter

internal class ReportInteractorFilterManagerImplGetCurrentFilterClosure2(
    private val manager: ReportInteractorFilterManagerImpl
) : suspend (CoroutineScope) -> ReportFilter {
    override suspend fun invoke(scope: CoroutineScope): ReportFilter {
        val userSpace = AnalyticsUser(manager.storage)
        return manager.currentFilter(userSpace)
    }
}
