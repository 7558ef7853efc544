package ru.dalretra.mobile.presentation.presenter.smartbudget

import ru.dalretra.mobile.domain.interactor.smartbudget.Budget
import ru.dalretra.mobile.domain.period.Month
import ru.dalretra.mobile.platform.Decimal

/**
 * What the budget row screen asks of its presenter.
 */
interface BudgetRowDetailPresenterInput {
    fun setMonth(month: Month)

    fun setRow(row: Budget.BudgetRow)

    fun onAmountEditorOpened()

    fun onSumEntered(sum: Decimal)

    fun onTagsSelected(tags: Set<String>)
}
