/*
 * Suspend function object that answers true until ReportPreferences records the help as shown, so
 * help is needed only before then.
 */
package ru.dalretra.mobile.domain.interactor.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.ReportPreferences

internal class BalanceTrendReportInteractorCheckIfHelpIsNeededClosure2(
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return !reportPreferences.isHelpShown()
    }
}
