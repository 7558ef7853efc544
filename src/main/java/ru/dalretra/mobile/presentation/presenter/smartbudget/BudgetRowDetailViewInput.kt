package ru.dalretra.mobile.presentation.presenter.smartbudget

import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget

/**
 * What the budget row presenter shows: the row, and the planned and spent sums in the amount editor.
 */
interface BudgetRowDetailViewInput {
    fun showRow(row: Budget.BudgetRow)

    fun updateSum(sum: Amount<Instrument.Data>)

    fun applySum(sum: Amount<Instrument.Data>)
}
