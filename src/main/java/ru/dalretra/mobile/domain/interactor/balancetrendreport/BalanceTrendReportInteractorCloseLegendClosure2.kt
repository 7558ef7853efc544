/*
 * Suspend function object that records in LegendPreferences that the legend was closed; it returns
 * nothing and ignores its scope.
 */
package ru.dalretra.mobile.domain.interactor.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.LegendPreferences

internal class BalanceTrendReportInteractorCloseLegendClosure2(
    private val reportPreferences: LegendPreferences
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        reportPreferences.markLegendClosed()
    }
}
