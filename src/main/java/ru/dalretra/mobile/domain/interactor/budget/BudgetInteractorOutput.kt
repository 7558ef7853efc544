package ru.dalretra.mobile.domain.interactor.budget

/**
 * Told when the budget data changed and the interactor holds a fresh budget service.
 */
interface BudgetInteractorOutput {
    fun budgetDidChangeModelData()
}
