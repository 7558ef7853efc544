/*
 * Starts the updates source held by the view model's interactor, the same source the stop callable
 * stops; the scope is ignored.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.incomeoutcomecomparisonwidget

import kotlinx.coroutines.CoroutineScope

internal class IncomeOutcomeComparisonWidgetViewModelOnStartClosure(
    private val viewModel: IncomeOutcomeComparisonWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.interactor.updates.start()
    }
}
