/*
 * Saves the state's budget method through the interactor's settings. It ignores the coroutine
 * scope it is given and returns nothing.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.ReportInteractor
import unnamed.SpendingReportState

internal class SpendingCategoriesReportViewModelOnComparisonModeSelectorDismissedClosure1x1(
    private val viewModel: SpendingCategoriesReportViewModel,
    private val state: SpendingReportState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The cast throws if the view model's interactor is not a ReportInteractor.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.interactor as ReportInteractor).settings.saveBudgetMethod(state.budgetMethod)
    }
}
