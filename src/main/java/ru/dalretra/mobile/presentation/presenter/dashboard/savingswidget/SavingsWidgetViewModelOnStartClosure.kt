/*
 * Suspending callback that starts the interactor's observer; it casts the view model's interactor
 * to BalanceTrendReportInteractor, so any other interactor type fails with ClassCastException.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.savingswidget

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.balancetrendreport.BalanceTrendReportInteractor

/**
 * Запустить наблюдение интерактора.
 */
internal class SavingsWidgetViewModelOnStartClosure(
    private val viewModel: SavingsWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.interactor as BalanceTrendReportInteractor).observer.start()
    }
}
