/*
 * Counterpart of the start callback: it casts the view model's interactor to
 * BalanceTrendReportInteractor and stops the same observer the start callback starts; the scope
 * goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.savingswidget

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.balancetrendreport.BalanceTrendReportInteractor

/**
 * Остановить наблюдение интерактора.
 */
internal class SavingsWidgetViewModelOnStopClosure(
    private val viewModel: SavingsWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.interactor as BalanceTrendReportInteractor).observer.stop()
    }
}
