/*
 * Marks the bank connection recommendation as shown by saving true to that one report preference,
 * so repeated calls save the same value.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences

internal class PlanSummaryInteractorSetBankConnectionRecommendationShownClosure2(
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        reportPreferences.saveReportPreferences(
            bankConnectionRecommendationShown = true
        )
    }
}
