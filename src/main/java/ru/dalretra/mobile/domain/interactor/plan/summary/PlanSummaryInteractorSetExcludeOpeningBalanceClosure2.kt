/*
 * Saves the opening-balance choice as the budget balance mode in report preferences, passing only
 * that named argument.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode

internal class PlanSummaryInteractorSetExcludeOpeningBalanceClosure2(
    private val reportPreferences: ReportPreferences,
    private val exclude: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        reportPreferences.saveReportPreferences(
            budgetExceptionPolicy = if (exclude) {
                SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE
            } else {
                SmartBudgetBalanceMode.BALANCE
            }
        )
    }
}
