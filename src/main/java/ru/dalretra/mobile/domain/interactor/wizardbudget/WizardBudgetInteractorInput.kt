package ru.dalretra.mobile.domain.interactor.wizardbudget

interface WizardBudgetInteractorInput {
    fun saveBudget(budget: List<BudgetCategory>)

    suspend fun isBudgetAvailable(): Boolean

    suspend fun loadCategories(): List<BudgetCategory>
}

/**
 * The name the wizard budget presenter gives the same interface.
 */
typealias WizardBudgetInteractor2 = WizardBudgetInteractorInput
