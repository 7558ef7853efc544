package ru.dalretra.android.domain.interactor.wizardsetup

import ru.dalretra.android.viper.domain.budget.BudgetService
import io.reactivex.Completable

internal class WizardSetupInteractorUpdateBudgetClosure1x1(
    private val interactor: WizardSetupInteractor
) : (List<BudgetService.BudgetVO>) -> Completable {
    /**
     * The list goes through listOf before the update, and the result is returned unchanged.
     */
    override fun invoke(it: List<BudgetService.BudgetVO>): Completable = interactor.budgetService.saveBudget(listOf(it))
}
