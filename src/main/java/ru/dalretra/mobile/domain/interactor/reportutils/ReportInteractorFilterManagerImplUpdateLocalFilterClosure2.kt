/*
 * Prepares one report filter against the user's data: each invoke builds a fresh AnalyticsUser
 * over the manager's storage and returns prepareFilter's result for the filter captured at
 * construction.
 */
package ru.dalretra.mobile.domain.interactor.reportutils

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ReportFilter
import unnamed.prepareFilter

internal class ReportInteractorFilterManagerImplUpdateLocalFilterClosure2(
    private val manager: ReportInteractorFilterManagerImpl,
    private val filter: ReportFilter
) : suspend (CoroutineScope) -> ReportFilter {
    override suspend fun invoke(scope: CoroutineScope): ReportFilter {
        val userSpace = AnalyticsUser(manager.storage)
        return prepareFilter(filter, userSpace)
    }
}
