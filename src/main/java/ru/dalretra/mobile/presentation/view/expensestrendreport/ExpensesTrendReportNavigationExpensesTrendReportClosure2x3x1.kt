/*
 * Suspend handler that takes the period out of each ScopeEvent and passes it to setPeriod on the
 * presenter captured at construction.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import ru.dalretra.mobile.presentation.presenter.expensestrendreport.ExpensesTrendReportPresenter
import unnamed.ScopeEvent

internal class ExpensesTrendReportNavigationExpensesTrendReportClosure2x3x1(
    private val viewModel: ExpensesTrendReportPresenter,
) : suspend (ScopeEvent) -> Unit {
    override suspend fun invoke(az: ScopeEvent) {
        viewModel.setPeriod(az.period)
    }
}
