/*
 * Reloads the plan widget for a new period by passing the period straight to fetchData.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.planwidget

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope

internal class PlanWidgetViewModelSetPeriodClosure(
    private val viewModel: PlanWidgetViewModel,
    private val period: Period
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // No period is stored on the view model here, so this call is the only place the new
        // period goes.
        viewModel.fetchData(period)
    }
}
