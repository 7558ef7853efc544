/*
 * Marks the plans help as shown by saving true to the plansHelpShown report preference, so every
 * call writes the same value.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences

internal class PlanSummaryInteractorSetHelpShownClosure2(private val reportPreferences: ReportPreferences) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        reportPreferences.saveReportPreferences(
            plansHelpShown = true
        )
    }
}
